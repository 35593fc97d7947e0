/*
 * Handles the buttons on the approval detail screen. Reject and approve each open a confirmation
 * dialog that includes activity.approverName, and the back button closes the screen. Reject needs
 * a non-empty reply, which is captured when its dialog opens and handed to RejectConfirmListener.
 * Approve reads the reply later, when its OK is pressed.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.text.TextUtils;
import android.view.View;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.setting.utils.CustomDialog;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;

class ApprovalDetailsClickListener implements View.OnClickListener {
    final ApprovalDetailsActivity activity;

    ApprovalDetailsClickListener(ApprovalDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.return_bt:
            // 拒绝
            String reason = activity.replyEdit.getText().toString();
            if (!TextUtils.isEmpty(reason)) {
                new CustomDialog.Builder(activity)
                        .setMessage(activity.getResources().getString(R.string.need_reject)
                                + activity.approverName
                                + activity.getResources().getString(
                                        R.string.do_application))
                        .setNegativeButton(R.string.cancel, new RejectCancelListener(this))
                        .setPositiveButton(R.string.ok, new RejectConfirmListener(this, reason))
                        .create().show();
            } else {
                ToastUtils.showToast(activity, R.string.reason_not_null);
            }
            break;
        case R.id.approval_bt:
            // 通过
            new CustomDialog.Builder(activity)
                    .setMessage(activity.getResources().getString(R.string.agree)
                            + activity.approverName
                            + activity.getResources().getString(
                                    R.string.do_application))
                    .setNegativeButton(R.string.cancel, new AgreeCancelListener(this))
                    .setPositiveButton(R.string.ok, new AgreeConfirmListener(this))
                    .create().show();
            break;
        case R.id.titlebar_iv_left_approval_detail:
            activity.finish();
            break;
        }
    }
}
