/*
 * Asks the bound MDM service, off the UI thread, for an integer result for the entered approver
 * name, then applies it to the apply screen's state. A progress dialog is shown before the call
 * and dismissed when the result arrives. The values 0, -1 and any other value lead to three
 * branches, and each branch ends by calling showRootDeniedDialog.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 获取权限码任务
 * 
 */
class ApplyRightsTask extends AsyncTask<Void, Void, Void> {
    /**
     * Stays 0 when the service is null or the call throws, so those cases take the same path as a
     * real zero result.
     */
    private int resultCode;
    final ApplyActivity activity;
    private String monitorName;

    public ApplyRightsTask(ApplyActivity activity, String monitorName) {
        this.activity = activity;
        this.monitorName = monitorName;
    }

    @Override
    protected void onPreExecute() {
        activity.progressHelper.show(
                activity.getResources().getString(R.string.doing_get_rights),
                activity.getResources().getString(R.string.wait_doing_get_rights));
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (isCancelled() || activity.mdmClient == null) {
            return null;
        }
        try {
            // getIntValue receives the approver name, and onPostExecute reads the result on the UI
            // thread.
            resultCode = activity.mdmClient.getIntValue(monitorName);
        } catch (Exception e) {
            Log.logErrorThrowable("ApplyActivityTag", "application authorization fail", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (isCancelled()) {
            return;
        }
        activity.progressHelper.dismiss();
        if (resultCode == 0) {
            // With a zero result, an entered name and no stored approver mobile id, the approver
            // is marked invalid and the saved name is cleared.
            String mobilePhoneId = EMMPrefs.getStringOrNull(activity,
                    "key.String.APPROVAL_MOBILEID");
            if (!TextUtils.isEmpty(monitorName)
                    && TextUtils.isEmpty(mobilePhoneId)) {
                activity.approverValid = false;
                EMMPrefs.putString(activity, "key.String.MONITOR_NAME", "");
                ToastUtils.showToast(activity, R.string.no_approval_person);
            }
            activity.showRootDeniedDialog();
        } else if (resultCode == -1) {
            // 网络有问题
            if (!TextUtils.isEmpty(monitorName)) {
                ToastUtils.showToast(activity, R.string.net_is_error);
            }

            activity.showRootDeniedDialog();
        } else {
            // Any other value, positive or below -1, marks the approver valid, is passed to
            // onWrongTimesChanged and makes the reason field visible.
            activity.approverValid = true;
            activity.showRootDeniedDialog();
            activity.onWrongTimesChanged(resultCode);
            activity.reasonLayout.setVisibility(View.VISIBLE);
        }
    }
}
