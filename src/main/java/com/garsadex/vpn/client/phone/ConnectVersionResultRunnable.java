/*
 * Chooses the next step after a version check, on the UI thread. It either dismisses the current
 * dialog or, on the first pass after logout, only sets addressChecked; then, unless
 * envDetectRequested is set, it routes by result.
 */
package com.garsadex.vpn.client.phone;

class ConnectVersionResultRunnable implements Runnable {
    final ConnectVersionCheckRunnable task;

    ConnectVersionResultRunnable(ConnectVersionCheckRunnable connectVersionCheckRunnable) {
        this.task = connectVersionCheckRunnable;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Example: isFromLogout true, addressChecked false and envDetectRequested false keep the
        // dialog up and set addressChecked, so a later run with the same flags dismisses it.
        if (!this.task.activity.isFromLogout || this.task.activity.addressChecked || this.task.activity.envDetectRequested) {
            this.task.activity.dismissCurrentDialog();
        } else {
            this.task.activity.addressChecked = true;
        }
        if (!this.task.activity.envDetectRequested) {
            switch (this.task.result) {
                case VERSION_MUST_UPDATE:
                    this.task.activity.checkStorage();
                    break;
                case VERSION_SERVER_LOWER:
                    this.task.activity.showDialog(4);
                    break;
                case VERSION_FAIL:
                    this.task.activity.showDialog(5);
                    break;
                // VERSION_OK and any result not listed above go to gotoAuth.
                default:
                    this.task.activity.gotoAuth();
                    break;
            }
        }
    }
}
