/*
 * Lifecycle stages that ActivityLifecycleWatcher stores with each tracked activity's weak
 * reference.
 */
package com.garsadex.vpn.l3vpn.service;

public enum ActivityState {
    ACTIVITY_CREAT,
    ACTIVITY_START,
    ACTIVITY_STOP,
    ACTIVITY_DESTROY
}
