/*
 * Scans a QR code, turns its hex payload into text and acts on its prefix. CheckQrCodeTask has the
 * MDM service check codes that start with authPrefix. Codes that start with localPrefix are judged
 * here by length, and all others are rejected. The service is bound in onCreate and unbound in
 * onDestroy, and ScanQrCodeServiceConnection fills mdmService in between; every completed path
 * ends by opening ScanQrCodeTipsActivity with a result type and finishing this screen.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dtr.zxing.activity.CaptureFragment;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class ScanQrCodeActivity extends BaseActivity implements com.dtr.zxing.activity.d {

  /** 打印的TAG */
  private final String logTag = "ScanQrCodeActivity";

  /** 需要服务器校验和本地校验的二维码前缀 */
  private final String authPrefix = "osangforsslemm";
  private final String localPrefix = "esangforsslemm";

  /** 二维码长度 */
  private final int qrCodeLength = 46;

  /** 界面上的预览二维码的片段 */
  private CaptureFragment captureFragment;

  /** 校验二维码的任务 */
  private CheckQrCodeTask checkTask;

  /** service支持的方法 */
  IMdmManager mdmService;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.authorize);
    bindService(new Intent(this, MdmService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    onLogout();
  }

  /**
   * service的连接状态
   */
  private ServiceConnection serviceConnection = new ScanQrCodeServiceConnection(this);

  @Override
  protected void onDestroy() {
    try {
      // A running check is cancelled so that its result never opens the tips screen after this one
      // is gone. Errors while unbinding are only logged.
      if(checkTask != null && checkTask.getStatus() == AsyncTask.Status.RUNNING) {
        checkTask.cancel(true);
      }
      unbindService(serviceConnection);
    }catch (Exception e) {
      Log.logError(logTag, "destroy is failed");
    }
    super.onDestroy();
  }

  /**
   * 监听返回按钮
   */
  @Override
  public void onBackPressed() {
    // Calling finish after super closes the screen in one press, even when super only popped the
    // capture fragment off the back stack.
    super.onBackPressed();
    finish();
  }

  /**
   * 启动了一个新的Activity来处理显示，去掉这个Activity
   */
  @Override
  public void a(Bundle bundle) {
    // Handles the scan result. The server path leaves the tips screen to CheckQrCodeTask, so this
    // activity stays open until the check ends.
    String qrCode = decodeHex(bundle.getString("result"));
    Log.logDebug(logTag, "qrcode:" + qrCode);
    Intent intent = new Intent(ScanQrCodeActivity.this, ScanQrCodeTipsActivity.class);
    if(qrCode.startsWith(authPrefix)) {
      checkTask = new CheckQrCodeTask(ScanQrCodeActivity.this, ScanQrCodeActivity.this);
      checkTask.execute(qrCode);
    } else if(qrCode.startsWith(localPrefix)) {
      // A local code is accepted only when its decoded text is exactly qrCodeLength (46)
      // characters long; otherwise failure type 3 is shown.
      if(qrCode.length() == qrCodeLength) {
        Log.logInfo(logTag, "check qrcode by local return success!");
        //如果以前是开放权限，就需要关闭
        if(EMMPrefs.getInt2(this, "key.int.SCAN_QRCODE_STATUS", 1) == 0) {
          Intent intentBroadcast = new Intent("com.garsadex.vpn.client.service.action.AUTHORIZATION_DATABASE_UPDATE");
          intentBroadcast.putExtra("STATUS", 1);
          sendBroadcast(intentBroadcast);
        }
        //标志Sharepreference中数据已更新
        EMMPrefs.putInt(this, "key.int.SCAN_QRCODE_STATUS", 1);
        intent.putExtra("key.intentData", 2);
        ScanQrCodeActivity.this.startActivity(intent);
        this.finish();
      } else {
        Log.logInfo(logTag, "check qrcode by local return failed!");
        intent.putExtra("key.intentData", 3);
        ScanQrCodeActivity.this.startActivity(intent);
        this.finish();
      }
    } else {
      Log.logInfo(logTag, "it is not the auth qrcode!");
      intent.putExtra("key.intentData", 3);
      ScanQrCodeActivity.this.startActivity(intent);
      this.finish();
    }
  }

  /**
   * 界面初始化
   */
  private void onLogout() {
    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
    captureFragment = new CaptureFragment();
    fragmentTransaction.replace(R.id.main_authorize, captureFragment);
    fragmentTransaction.addToBackStack(null);
    fragmentTransaction.commit();
  }

  /**
   * 将十六进制字符串按UTF-8转换成字符串
   */
  private String decodeHex(String str) {
    // Each pair of hex digits gives one byte, so "6162" gives the bytes 0x61 0x62 and the text
    // "ab". An odd final digit is dropped, and a bad pair leaves its byte at 0 and is logged.
    byte[] bytes = new byte[str.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      int strIndex = i * 2;
      int strIndex2 = i * 2 + 2;
      try {
        bytes[i] = (byte) (Integer.parseInt(str.substring(strIndex, strIndex2), 16) & 0xff);
      } catch (Exception e) {
        Log.logError(logTag, "change hex to string error");
      }
    }
    try {
      str = new String(bytes, "utf-8");
    } catch (Exception e) {
      Log.logError(logTag, "encode with utf-8 error");
    }
    return str;
  }
}
