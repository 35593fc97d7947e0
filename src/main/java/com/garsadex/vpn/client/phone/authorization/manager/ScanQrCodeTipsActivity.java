/*
 * Shows the result of a QR code scan, passed in the key.intentData extra. Types 1 and 2 are the
 * open and close successes, 3 is a failed check and 4 a network error. onLogout picks the text,
 * image and button label for the type, then gives the button a TipsButtonClickListener, which
 * reads resultType to choose where to go.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class ScanQrCodeTipsActivity extends BaseActivity {

  /** 打印的TAG */
  private final String logTag = "ScanQrCodeTipsActivity";

  /** 界面上的提示信息 */
  private TextView infoText;

  /** 界面上的提示图片 */
  private ImageView statusImage;

  /** 界面上的按钮 */
  private Button backButton;

  /** 结果识别的依据 */
  int resultType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scan_qrcode_tips);
    onLogout();
  }

  /**
   * 初始化界面显示内容
   */
  private void onLogout() {
    infoText = (TextView) findViewById(R.id.tv_scan_qrcode_info);
    statusImage = (ImageView) findViewById(R.id.iv_scan_qrcode_status);
    backButton = (Button) findViewById(R.id.bt_scan_qrcode_back);
    Intent intent = getIntent();
    // A missing extra counts as 3, the failure case.
    resultType = intent.getIntExtra("key.intentData", 3);
    Log.logInfo(logTag, "get result show type is " + resultType);
    switch(resultType) {
      // The success types label the button as a way home, and the failure types label it for
      // another scan.
      case 1:
        infoText.setText(R.string.check_qrcode_result_open_success);
        infoText.setGravity(Gravity.CENTER);
        statusImage.setImageResource(R.drawable.scan_get_perm_ok);
        backButton.setText(R.string.rdp_home);
        break;
      case 2:
        infoText.setText(R.string.check_qrcode_result_close_success);
        infoText.setGravity(Gravity.CENTER);
        statusImage.setImageResource(R.drawable.scan_invoke_perm_ok);
        backButton.setText(R.string.rdp_home);
        break;
      case 3:
        infoText.setText(R.string.check_qrcode_result_failed);
        infoText.setGravity(Gravity.CENTER);
        statusImage.setImageResource(R.drawable.scan_check_error);
        backButton.setText(R.string.scan_qrcode_again);
        break;
      case 4:
        infoText.setText(R.string.check_qrcode_result_network_error);
        infoText.setGravity(Gravity.CENTER);
        statusImage.setImageResource(R.drawable.scan_check_error);
        backButton.setText(R.string.scan_qrcode_again);
        break;
      default:
        // An unknown type keeps the layout's default text and image, and the button still leads
        // back to scanning.
        Log.logError(logTag, "get a unknow type");
    }
    //注册一个监听事件
    backButton.setOnClickListener(new TipsButtonClickListener(this));
  }
}
