/*
 * Asks the MDM service to check a scanned code in the background, then opens
 * ScanQrCodeTipsActivity with the outcome. checkQrCode passes the first argument to the activity's
 * mdmService and returns its code, or -1 when the service is missing or the call throws.
 * showResult maps 1 to tip type 1, 0 to type 3 and any other value to type 4, then finishes the
 * scanning activity.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

class CheckQrCodeTask extends AsyncTask<String, Void, Integer> {

  final ScanQrCodeActivity activity;
  Context context;

  /**
   * 任务的初始化
   */
  public CheckQrCodeTask(ScanQrCodeActivity activity, Context context) {
    this.activity = activity;
    this.context = context;
  }

  @Override
  protected void onPreExecute() {

  }

  @Override
  protected Integer doInBackground(String... params) {
    return checkQrCode(params);
  }

  @Override
  protected void onPostExecute(Integer result) {
    showResult(result);
  }

  /**
   * 检查二维码
   * @param params 需要检查的数据
   * @return 处理结果
   */
  protected Integer checkQrCode(String... params) {
    // -1 stands for no answer, which showResult shows as a network error.
    int result = -1;
    if (activity.mdmService != null) {
      try {
        result = activity.mdmService.getStringCount(params[0]);
      } catch (Exception e) {
        Log.logError("ScanQrCodeActivity", "check qrcode error");
      }
    }
    return result;
  }

  /**
   * 显示结果
   * @param result 需要显示的结果
   */
  protected void showResult(Integer result) {
    Intent intent = new Intent(activity, ScanQrCodeTipsActivity.class);
    if(result == 1) {
      Log.logInfo("ScanQrCodeActivity", "check qrcode by server return success!");
      //如果以前是关闭权限，则需要发送广播通知更新
      if(EMMPrefs.getInt2(activity, "key.int.SCAN_QRCODE_STATUS", 1) == 1) {
        Intent intentBroadcast = new Intent("com.garsadex.vpn.client.service.action.AUTHORIZATION_DATABASE_UPDATE");
        intentBroadcast.putExtra("STATUS", 0);
        activity.sendBroadcast(intentBroadcast);
      }
      //标志Sharepreference中数据已更新
      EMMPrefs.putInt(activity, "key.int.SCAN_QRCODE_STATUS", 0);
      intent.putExtra("key.intentData", 1);
    } else if(result == 0){
      Log.logInfo("ScanQrCodeActivity", "check qrcode by server return failed!");
      intent.putExtra("key.intentData", 3);
    } else {
      Log.logInfo("ScanQrCodeActivity", "check qrcode by server network error!");
      intent.putExtra("key.intentData", 4);
    }
    context.startActivity(intent);
    activity.finish();
  }
}
