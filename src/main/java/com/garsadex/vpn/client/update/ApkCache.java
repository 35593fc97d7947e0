/*
 * Describes a stored APK download as returned by UpdateManager.loadApkCache.
 */
package com.garsadex.vpn.client.update;

class ApkCache {
    boolean complete;
    long size;
    String path;
    final UpdateManager manager;

    ApkCache(UpdateManager updateManager) {
        manager = updateManager;
    }
}
