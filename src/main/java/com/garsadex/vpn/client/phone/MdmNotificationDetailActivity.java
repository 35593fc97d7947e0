/*
 * Shows one notification's date and message, taken from the extras.date and extras.message extras
 * set by the list screen. The title bar's back image closes the screen. If the VPN state is none
 * it restarts to the entry screen instead.
 */
package com.garsadex.vpn.client.phone;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 显示通知详细内容界面 
 */
public class MdmNotificationDetailActivity extends BaseActivity {
	private ImageView backButton;
	
	/**
	 * 创建函数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (CommonUtils.isVpnStateNone()) {
			super.onCreate(null);
			Log.logWarn("MdmNotificationDetailActivity", "aWork has crash. so restart");
			CommonUtils.restartToEntry(this);
		} else {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mdm_notification_detail);

			backButton = (ImageView) findViewById(R.id.titlebar_iv_detail_notify);

			backButton.setOnClickListener(new CloseDetailOnClickListener(this));

			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				String date = bundle.getString("extras.date");
				// Each text view is filled only when its extra is present; otherwise it keeps its
				// layout text.
				if (date != null) {
					TextView dateText = (TextView) findViewById(R.id.notify_detail_date);
					dateText.setText(date);
				}

				String message = bundle.getString("extras.message");
				if (message != null) {
					TextView messageText = (TextView) findViewById(R.id.notify_detail_message);
					messageText.setText(message);
				}
			}
		}
	}
}
