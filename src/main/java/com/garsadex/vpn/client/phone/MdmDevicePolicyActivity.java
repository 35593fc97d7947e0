/*
 * Read-only list of seven device-policy rows. It builds parallel label and value lists from the
 * PolicyStatus returned by CaptureStateHelper. It then merges them into maps keyed KEY_DESC and
 * KEY_TEXT for DevicePolicyAdapter. If the VPN state is none, it restarts to the entry screen
 * instead.
 */
package com.garsadex.vpn.client.phone;

import android.os.Bundle;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.mdm.PolicyStatus;
import com.garsadex.vpn.client.service.utils.CaptureStateHelper;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 展示设备策略
 */
public class MdmDevicePolicyActivity extends BaseActivity {

	DevicePolicyAdapter adapter;
	
	/**
	 * Copies of the PolicyStatus fields; they keep their defaults when no status is available.
	 */
	private String serverUrl = "";
	private String backupUrl = "";
	private boolean deviceInvalid = false;
	private boolean deviceRooted = false;
	private int passwordFormat = 0;
	private boolean appInvalid = false;
	private long latestConnect = 0 ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (CommonUtils.isVpnStateNone()) {
			super.onCreate(null);
			Log.logWarn("MdmPolicyStatusActivity", "aWork has crash. so restart");
			CommonUtils.restartToEntry(this);
		} else {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mdm_device_policy);
			initTitleBar();
			initList();
		}
	}
	
	private void initTitleBar() {
		new TitleBarBuilder(this)
		.setLeftImage(R.drawable.back)
		.setTitle(getString(R.string.device_strategy))
		.setLeftClickListener(new CloseDevicePolicyOnClickListener(this));
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * 初始化设备策略列表
	 */
	private void initList() {
		
		// Label order must match the order values are added below, because the merge loop pairs
		// them by index.
		List<String> keyList = new ArrayList<String>();
		keyList.add(getString(R.string.mdm_server_host));
		keyList.add(getString(R.string.mdm_subordinate_user));
		keyList.add(getString(R.string.mdm_device_status));
		keyList.add(getString(R.string.mdm_root_status));
		keyList.add(getString(R.string.mdm_password_policy));
		keyList.add(getString(R.string.mdm_app_status));
		keyList.add(getString(R.string.mdm_latest_connect));
		
		List<String> valueList = new ArrayList<String>();
		PolicyStatus status = CaptureStateHelper.getPolicyStatus(this);
		if (status != null) {
			serverUrl = status.serverUrl;
			backupUrl = status.backupUrl;
			deviceInvalid = status.deviceInvalid;
			deviceRooted = status.deviceRooted;
			appInvalid = status.appInvalid;
			passwordFormat = status.passwordFormat;
			latestConnect = status.latestConnect;
			
			// The first two values are the two URLs, in the same order as the first two labels.
			valueList.add(serverUrl);
			valueList.add(backupUrl);
			if (deviceInvalid) {
				valueList.add(getString(R.string.mdm_device_invalid));
			} else {
				valueList.add(getString(R.string.mdm_device_valid));				
			}
			if (deviceRooted) {
				valueList.add(getString(R.string.mdm_rooted));				
			} else {
				valueList.add(getString(R.string.mdm_not_rooted));				
			}
			// 1 means simple, 2 means complex, and any other value, including the default 0, shows
			// the any-password text.
			switch (passwordFormat) {
			case 1:
				valueList.add(getString(R.string.mdm_simple_password));
				break;
			case 2:
				valueList.add(getString(R.string.mdm_complex_password));
				break;
			default:
				valueList.add(getString(R.string.mdm_any_password));
				break;
			}
			if (appInvalid) {
				valueList.add(getString(R.string.mdm_app_invalid));
			} else {
				valueList.add(getString(R.string.mdm_app_valid));
			}
			// 0 is treated as having no last connection and shows a blank cell.
			if (latestConnect == 0) {
				valueList.add("");
			} else {
				// The millisecond timestamp is formatted as yyyy-MM-dd HH:mm:ss in the device's
				// default time zone.
				Date currentTime = new Date(latestConnect);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				String dateString = formatter.format(currentTime);
				valueList.add(dateString);
			}
		} else {
			// With no status, seven blanks keep valueList as long as keyList, so get(i) in the
			// loop stays in range.
			Log.logError("MdmPolicyStatusActivity", "get status errror");
			valueList.add("");
			valueList.add("");
			valueList.add("");
			valueList.add("");
			valueList.add("");
			valueList.add("");
			valueList.add("");
		}
		
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Bounded by keyList; valueList must have at least as many entries, or get(i) throws.
		for (int i = 0; i < keyList.size(); i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("KEY_DESC", keyList.get(i));
			item.put("KEY_TEXT", valueList.get(i));
			list.add(item);
		}
		adapter = new DevicePolicyAdapter(this, this, list);
		((ListView) findViewById(R.id.policyStatusList)).setAdapter(adapter);
		((ListView) findViewById(R.id.policyStatusList))
				.setOnItemClickListener(new PolicyItemClickListener(this));
	}
}
