/*
 * Dialog button handler whose only action is dismissing the dialog that received the click.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final AppStoreActivity activity;

    DialogDismissListener(AppStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
