/*
 * Closes the reject-confirmation dialog on Cancel; nothing is sent, and the reply typed in the
 * form is kept.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.DialogInterface;

class RejectCancelListener implements DialogInterface.OnClickListener {
    final ApprovalDetailsClickListener parent;

    RejectCancelListener(ApprovalDetailsClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
