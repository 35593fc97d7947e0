package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class GetRecordsActivity extends BaseActivity {
	IMdmManager mdmService = null;
	int recordType = 2;
	
	private ServiceConnection serviceConnection = new MdmServiceConnection(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.logDebug("Call_Sms_GetRecordActivity", "oncreate");
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (null != intent) {
			recordType = intent.getIntExtra("Type", 2);
			Log.logDebug("Call_Sms_GetRecordActivity", "get record type:"+recordType);
		}
		bindService(new Intent(this, MdmService.class), serviceConnection,
				BIND_AUTO_CREATE);
	}
	
	@Override
	public void onDestroy() {
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
			Log.logWarnThrowable("Call_Sms_GetRecordActivity", "unbind mdm service fail", e);
		}
		super.onDestroy();
		Log.logDebug("Call_Sms_GetRecordActivity", "onDestroy");
	}
}
