/*
 * Closes the approval-confirmation dialog without doing anything else when the user cancels; the
 * parent listener it holds is never read here.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.DialogInterface;

class AgreeCancelListener implements DialogInterface.OnClickListener {
    final ApprovalDetailsClickListener parent;

    AgreeCancelListener(ApprovalDetailsClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
