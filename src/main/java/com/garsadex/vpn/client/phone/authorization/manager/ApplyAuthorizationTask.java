/*
 * Sends an authorization request from ApplyActivity on a background thread and, when the service
 * accepts it, records it locally. onPreExecute shows the activity's progress dialog.
 * doInBackground calls the activity's mdmClient.addTimeRule and keeps its return code in the
 * result field. onPostExecute reads that field and either saves an AuthorizationPolicy and opens
 * MyApplyActivity, or shows an error toast. The task reads the activity's mdmClient,
 * progressHelper and dbHelper but never assigns them.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.mdm.AuthorizationPolicy;
import com.garsadex.vpn.client.service.mdm.operation.MdmDatabase;
import com.garsadex.vpn.client.service.mdm.operation.TimeUtils;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;

class ApplyAuthorizationTask extends AsyncTask<Void, Void, Void> {

  final ApplyActivity activity;
  private long startTime;
  private long endTime;
  private int authType;
  private int authLevel;
  private String reason;
  /**
   * Return code from addTimeRule. It stays 0 when the call is skipped or throws, and onApplyResult
   * shows 0 as the general failure toast.
   */
  private int result;

  /**
   * 任务的初始化
   */
  public ApplyAuthorizationTask(ApplyActivity activity, long startTime, long endTime, int authType,
      int authLevel, String reason) {
    this.activity = activity;
    this.startTime = startTime;
    this.endTime = endTime;
    this.authType = authType;
    this.authLevel = authLevel;
    this.reason = reason;
  }

  @Override
  protected void onPreExecute() {
    activity.progressHelper.show(activity.getResources().getString(R.string.doing_apply_authorization),
        activity.getResources().getString(R.string.wait_doing_apply_authorization));
  }

  @Override
  protected Void doInBackground(Void... params) {
    return applyAuthorization(params);
  }

  @Override
  protected void onPostExecute(Void result) {
    onApplyResult(result);
  }

  /**
   * Skips the remote call when the task was cancelled or the service is not bound. Times go out in
   * whole seconds, so 5,500 ms becomes 5. The policy saved later keeps the millisecond values.
   */
  protected Void applyAuthorization(Void... params) {
    if(!isCancelled() && activity.mdmClient != null) {
      try {
        result = activity.mdmClient.addTimeRule(startTime / 1000, endTime / 1000, authType,
            authLevel, reason);
      } catch (Exception e) {
        Log.logErrorThrowable("ApplyActivityTag", "application applicationAuthorization fail", e);
      }
    }
    return null;
  }

  /**
   * 显示申请的返回结果
   */
  protected void onApplyResult(Void result) {
    // Codes: 1 saves the request and moves to MyApplyActivity, 2 shows the approval-limit message,
    // and any other value shows the failure message.
    if (!isCancelled()) {
      activity.progressHelper.dismiss();
      if (this.result == 1) {
        AuthorizationPolicy authPolicy = new AuthorizationPolicy();
        authPolicy.setVacationId(EMMPrefs.getStringOrNull(activity, "key.String.MONITOR_ID"));
        authPolicy.setApplyId(MdmManager.getValue("device_id"));
        authPolicy.setAuditId(EMMPrefs.getStringOrNull(activity, "key.String.APPROVAL_MOBILEID"));
        authPolicy.setBeginTime(startTime);
        authPolicy.setEndTime(endTime);
        authPolicy.setRightSettings(authType);
        // The reason arrives Base64-encoded and goes to the service as is. Only this local copy is
        // decoded, using the platform default charset.
        authPolicy.setReason(new String(Base64.decode(reason, Base64.DEFAULT)));
        authPolicy.setCurrentTime(TimeUtils.getServerTime(activity));
        authPolicy.setStatus("0");
        authPolicy.setAuditer(EMMPrefs.getString2(activity, "key.String.MONITOR_NAME", ""));
        // A return of -1 counts as a failed save, so the user stays on this screen and sees a
        // toast instead of leaving.
        if (MdmDatabase.insertAuthorization(activity.dbHelper.getReadableDatabase(), authPolicy) != -1) {
          Intent intent = new Intent(activity, MyApplyActivity.class);
          activity.startActivity(intent);
          activity.finish();
        } else {
          ToastUtils.showErrorRes(activity, R.string.data_save_fail);
        }
      } else if (this.result == 2) {
        ToastUtils.showErrorRes(activity, R.string.hava_not_approval_limit);
      } else {
        ToastUtils.showErrorRes(activity, R.string.application_authorization_fail);
      }
    }
  }
}
