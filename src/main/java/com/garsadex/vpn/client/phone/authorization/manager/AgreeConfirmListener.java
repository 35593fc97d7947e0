/*
 * Handles OK in the approve dialog by starting an approval request that carries the reply text as
 * its reason, then closes the dialog.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.DialogInterface;
import android.util.Base64;

class AgreeConfirmListener implements android.content.DialogInterface.OnClickListener {
    final ApprovalDetailsClickListener parent;

    AgreeConfirmListener(ApprovalDetailsClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String reason = parent.activity.replyEdit.getText().toString();
        // Flag 0 is Base64.DEFAULT, which can add line breaks; ApprovalTask decodes with the same
        // flag before storing the reply locally.
        String encode = Base64.encodeToString(reason.getBytes(), 0);
        // With no service binding, no task starts and nothing is shown, but the dialog still
        // closes.
        if (parent.activity.mdmClient != null) {
            // Type 1 selects the approve branch in ApprovalTask, and the running task is kept on
            // the activity in approvalTask.
            parent.activity.approvalTask = new ApprovalTask(parent.activity,
                    parent.activity.vacationId, 1, encode);
            parent.activity.approvalTask.execute();
        }
        dialog.dismiss();
    }
}
