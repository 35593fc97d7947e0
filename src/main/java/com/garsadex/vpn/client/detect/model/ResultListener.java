/*
 * Receives the callbacks from NetworkCheckTask's connection tests and records their outcomes in
 * the owner's NetworkDetectInfo. onSuccess and onProgress forward to methods that do nothing, and
 * onFailure is empty, so only onResultCode has an effect.
 */
package com.garsadex.vpn.client.detect.model;

import com.garsadex.vpn.client.detect.vo.ConnectionInfo;

class ResultListener implements ManagedTaskListener {
    final NetworkCheckTask owner;

    ResultListener(NetworkCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(ManagedTask task, NetTaskResult message) {
        onItemEnd((ManagedTask)task, (NetTaskResult)message);
    }

    @Override
    public void onProgress(ManagedTask task, NetTaskResult message) {
        onItemBegin((ManagedTask) task, (NetTaskResult) message);
    }

    public void onItemBegin(ManagedTask task, NetTaskResult result) {
        // nothing to do
    }

    @Override
    public void onFailure(ManagedTask task, NetTaskResult result) {

    }

    public void onItemEnd(ManagedTask task, NetTaskResult result) {
        // nothing to do
    }

    @Override
    public void onResultCode(ManagedTask task, NetTaskResult result, int exitcode) {
        ConnectionInfo info = (ConnectionInfo)result;
        // internetReachable is only ever set to true here, so a single connectable internet
        // resource is enough to mark the whole check reachable.
        if (info != null && info.canConnect) {
            if (info.isInternetResource()) {
                owner.info.internetReachable = true;
            }
        }
        // Each reported result is added, whether or not it could connect, and a null result is
        // passed to add as well.
        owner.info.connections.add((ConnectionInfo) result);
    }
}
