/*
 * Acts as the TaskManager for a NetworkCheckTask: once every started task has finished, it sets
 * the owner's done flag under the owner's lock and wakes its waiter.
 */
package com.garsadex.vpn.client.detect.model;

class ManagerStateListener extends TaskManager {
    final NetworkCheckTask owner;

    ManagerStateListener(NetworkCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public void onAllFinished(boolean cancelled) {
        synchronized (owner.lock) {
            owner.done.set(true);
            // wakes the thread waiting in awaitDetection
            owner.lock.notifyAll();
        }
    }
}
