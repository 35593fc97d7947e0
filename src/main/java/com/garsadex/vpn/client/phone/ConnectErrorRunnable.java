/*
 * Reports a connect failure on screen. It always removes dialog 10 first, then, unless
 * ConnectActivity has envDetectRequested set, maps errorCode to a long toast or a dialog: -1, -4,
 * -5 and -6 give toasts, -2 gives dialog 2, and -3 and any other code give dialog 3.
 */
package com.garsadex.vpn.client.phone;

import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;

class ConnectErrorRunnable implements Runnable {
    final ConnectActivity activity;
    final int errorCode;

    ConnectErrorRunnable(ConnectActivity connectActivity, int errorCode) {
        this.activity = connectActivity;
        this.errorCode = errorCode;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.removeDialog(10);
        // With envDetectRequested set, dialog 10 is still removed but no message appears.
        if (!this.activity.envDetectRequested) {
            switch (this.errorCode) {
                case -6:
                    // Toast duration 1 is the long duration; for example, errorCode -4 shows the
                    // address-format toast.
                    Toast.makeText(this.activity, R.string.connect_error_resolve_fail, 1).show();
                    return;
                case -5:
                    Toast.makeText(this.activity, R.string.connect_out_of_memory, 1).show();
                    return;
                case -4:
                    Toast.makeText(this.activity, R.string.connect_error_addr_error_format, 1).show();
                    return;
                case -3:
                    this.activity.showDialog(3);
                    return;
                case -2:
                    this.activity.showDialog(2);
                    return;
                case -1:
                    Toast.makeText(this.activity, R.string.connect_error_empty_addr, 1).show();
                    return;
                default:
                    this.activity.showDialog(3);
                    return;
            }
        }
    }
}
