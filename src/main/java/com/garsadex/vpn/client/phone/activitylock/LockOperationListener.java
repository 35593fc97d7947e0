/*
 * Callbacks a lock screen uses to report an operation, finish with a continue flag, or log out.
 */
package com.garsadex.vpn.client.phone.activitylock;

public interface LockOperationListener {
    void onOperate(LockOperation operation);
    void onFinish(boolean goOn);
    void onLogout();
}
