package com.garsadex.vpn.client.service.mdm.operation;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.garsadex.vpn.client.service.mdm.MdmManagerStub;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Connection of GetRecordsActivity to the MDM service. Once bound it asks whether the audit covers
 * the requested records (type 1 calls, 0 SMS, 2 both), logs the answer and closes the activity.
 */
class MdmServiceConnection implements ServiceConnection {
	final GetRecordsActivity activity;

	MdmServiceConnection(GetRecordsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.mdmService = MdmManagerStub.asInterface(service);
		try {
			if (activity.recordType == 1 || activity.recordType == 2) {
				Log.logInfo("Call_Sms_GetRecordActivity", "call audit:" + activity.mdmService.isEnabledFor(1));
			}
			if (activity.recordType == 0 || activity.recordType == 2) {
				Log.logInfo("Call_Sms_GetRecordActivity", "sms audit:" + activity.mdmService.isEnabledFor(0));
			}
		} catch (RemoteException e) {
			Log.logErrorThrowable("Call_Sms_GetRecordActivity", "query audit fail", e);
		}
		activity.finish();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.mdmService = null;
	}
}
