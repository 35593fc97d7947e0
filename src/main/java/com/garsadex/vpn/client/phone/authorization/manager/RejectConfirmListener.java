/*
 * On OK in the reject dialog, encodes the reply captured when the dialog opened and starts an
 * ApprovalTask with type 0, which takes the reject branch; the dialog then closes.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.DialogInterface;
import android.util.Base64;

class RejectConfirmListener implements android.content.DialogInterface.OnClickListener {
    final ApprovalDetailsClickListener parent;
    final String reason;

    RejectConfirmListener(ApprovalDetailsClickListener parent, String reason) {
        this.parent = parent;
        this.reason = reason;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no bound service, nothing is sent and no message is shown; the dialog still closes.
        if (parent.activity.mdmClient != null) {
            String encode = Base64.encodeToString(reason.getBytes(), 0);
            // The running task is kept on the activity in approvalTask, the same field the approve
            // path uses.
            parent.activity.approvalTask = new ApprovalTask(parent.activity,
                    parent.activity.vacationId, 0, encode);
            parent.activity.approvalTask.execute();
        }
        dialog.dismiss();
    }
}
