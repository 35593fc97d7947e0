/*
 * Holds a ResourceTabActivity reference. Its run method defers to Thread's own run, and the
 * constructor supplies no Runnable.
 */
package com.garsadex.vpn.client.phone;

/**
 *
 * 子线程类
 */
class ResourceInitThread extends Thread {
    final ResourceTabActivity activity;
    ResourceInitThread(ResourceTabActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        super.run();
    }
}
