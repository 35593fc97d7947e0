/*
 * Menu screen for the authorization feature, with entries for a new application, the user's own
 * records, approval records and QR scanning. onCreate calls onLogout, which finds the views,
 * attaches click listeners and hides approval records according to a settings bit mask. onResume
 * re-reads the scan preferences every time the screen returns to the foreground, so a preference
 * change shows up without recreating the activity.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.utils.EMMPrefs;

public class AuthorzationManagerActivity extends BaseActivity {
	private RelativeLayout scanCodeLayout;
	private TextView applicationView;
	private RelativeLayout applicationRecordLayout;
	private RelativeLayout approveRecordLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_authorization);
		onLogout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// SCAN_ENABLE defaults to false, which makes the scan row INVISIBLE; it still takes up its
		// space. When scanning is on, a scan status of 1, also the default, picks the "close" tip
		// and any other value picks the "open" tip.
		boolean isScanAvailable = EMMPrefs.getBoolean2(AuthorzationManagerActivity.this, "key.boolean.SCAN_ENABLE", false);
		if (isScanAvailable) {
			scanCodeLayout.setVisibility(View.VISIBLE);
			int scanStatus = EMMPrefs.getInt2(AuthorzationManagerActivity.this, "key.int.SCAN_QRCODE_STATUS", 1);
			if (scanStatus == 1) {
				((TextView) findViewById(R.id.show_authorization_info)).setText(R.string.authorization_tips_close);
			} else {
				((TextView) findViewById(R.id.show_authorization_info)).setText(R.string.authorization_tips_open);
			}
		} else {
			scanCodeLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void onLogout() {
		// Reads the settings bit mask, which defaults to 0 and therefore keeps approval records
		// hidden.
		int authorizationSetting = EMMPrefs.getIntOrZero(AuthorzationManagerActivity.this, "key.int.VACATION_AUTH_SETTINGS");

		scanCodeLayout = (RelativeLayout) findViewById(R.id.scan_code_layout);
		applicationRecordLayout = (RelativeLayout) findViewById(R.id.application_record_layout);
		approveRecordLayout = (RelativeLayout) findViewById(R.id.approve_record_layout);
		applicationView = (TextView) findViewById(R.id.application_tv);

		// Ignores bit 1 and checks whether any other bit is set: 1 gives 0 and stays hidden, while
		// 2 or 3 gives 2 and is shown. A negative setting such as -1 gives -2 and stays hidden.
		if ((authorizationSetting & ~1) > 0) {
			approveRecordLayout.setVisibility(View.VISIBLE);
			// The approval-records listener is attached only when the row is shown.
			approveRecordLayout.setOnClickListener(new OpenMyApprovalClickListener(AuthorzationManagerActivity.this));
		} else {
			approveRecordLayout.setVisibility(View.GONE);
		}
		applicationView.setOnClickListener(new OpenApplyClickListener(AuthorzationManagerActivity.this));
		applicationRecordLayout.setOnClickListener(new OpenMyApplyClickListener(AuthorzationManagerActivity.this));

		scanCodeLayout.setOnClickListener(new OpenScanQrClickListener(AuthorzationManagerActivity.this));
	}
}
