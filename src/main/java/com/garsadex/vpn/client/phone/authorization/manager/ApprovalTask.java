/*
 * Sends an approve or reject decision for one request to the MDM service in the background, then
 * updates the local database and the screen. An approvalType of 1 takes the approve branch, and
 * any other value takes the reject branch. A service result of 1 counts as success, 2 and -1 show
 * their own messages, and anything else shows a failure message. On success, the stored status
 * becomes "1" or "2" with the decoded reply, the action buttons are hidden, MyApprovalActivity is
 * started and ActivityStack.finishAll is called.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.mdm.operation.MdmDatabase;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 通过或拒绝申请的任务
 * 
 */
class ApprovalTask extends AsyncTask<Void, Void, Void> {

    /**
     * Stays 0 when the service is null or addRule throws, and 0 leads to the generic failure
     * message.
     */
    private int resultCode;
    final ApprovalDetailsActivity activity;
    private String vacationId;
    private int approvalType;
    /**
     * Base64 text as built by the confirm listeners; it is sent still encoded and decoded only for
     * the local database.
     */
    private String reason;

    public ApprovalTask(ApprovalDetailsActivity activity, String vacationId,
            int approvalType, String reason) {
        this.activity = activity;
        this.vacationId = vacationId;
        this.approvalType = approvalType;
        this.reason = reason;
    }

    @Override
    protected void onPreExecute() {
        activity.progressHelper.show(
                activity.getResources().getString(R.string.doing_approval),
                activity.getResources().getString(R.string.wait_doing_approval));
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (isCancelled() || activity.mdmClient == null) {
            return null;
        }
        try {
            resultCode = activity.mdmClient.addRule(vacationId, approvalType,
                    reason);
        } catch (Exception e) {
            Log.logErrorThrowable("ApprovalDetailsActivityTag", "monitor approval fail", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        activity.progressHelper.dismiss();

        if (approvalType == 1) {
            if (resultCode == 1) {

                // Flag 0 matches the encoding flag, so this gives back the original reply bytes,
                // which are turned into a string with the default charset.
                String reason2 = new String(Base64.decode(reason, 0));
                // Approval stores status "1". An update result of -1 is treated as failure and
                // only logged, which leaves the screen unchanged.
                long update = MdmDatabase.updateApplicantStatusAndReply(
                        activity.dbHelper.getReadableDatabase(), vacationId,
                        "1", reason2);
                if (update != -1) {
                    activity.actionLayout.setVisibility(View.GONE);
                    activity.resultView.setText(activity.getResources()
                            .getString(R.string.has_agree));
                    // Opaque white text, shown on the result button background.
                    activity.resultView.setTextColor(0xffffffff);
                    activity.resultView
                            .setBackgroundResource(R.drawable.selector_btn_update_pwd);
                    // 跳到我审批的页面
                    Intent intent = new Intent(activity,
                            MyApprovalActivity.class);
                    activity.startActivity(intent);
                    ActivityStack.getInstance().finishAll();
                } else {
                    Log.logDebug("ApprovalDetailsActivityTag", "update Status to pass  fail");
                }
            } else if (resultCode == 2) {
                ToastUtils.showLongToast(activity, R.string.vacation_is_not_exist);
            } else if (resultCode == -1) {
                ToastUtils.showToast(activity, R.string.net_is_error);
            } else {
                ToastUtils.showLongToast(activity, R.string.authorization_failure);
            }
        } else {
            // 点击了拒绝按钮
            if (resultCode == 1) {

                // Same as the approval branch, except that it stores status "2" and shows the
                // returned label and style.
                String reason2 = new String(Base64.decode(reason, 0));
                long update = MdmDatabase.updateApplicantStatusAndReply(
                        activity.dbHelper.getReadableDatabase(), vacationId,
                        "2", reason2);
                if (update != -1) {
                    activity.actionLayout.setVisibility(View.GONE);
                    activity.resultView.setText(activity.getResources()
                            .getString(R.string.has_return));
                    activity.resultView.setTextColor(0xffffffff);
                    activity.resultView
                            .setBackgroundResource(R.drawable.selector_btn_return);
                    // 跳到我审批的页面
                    Intent intent = new Intent(activity,
                            MyApprovalActivity.class);
                    activity.startActivity(intent);
                    ActivityStack.getInstance().finishAll();
                } else {
                    Log.logDebug("ApprovalDetailsActivityTag",
                            "update Status to not pass or Reply fail");
                }
            } else if (resultCode == 2) {
                // 当前的权限码已经不存在
                ToastUtils.showLongToast(activity, R.string.vacation_is_not_exist);
            } else if (resultCode == -1) {
                ToastUtils.showToast(activity, R.string.net_is_error);
            } else {
                ToastUtils.showLongToast(activity, R.string.reject_fail);
            }
        }
    }

}
