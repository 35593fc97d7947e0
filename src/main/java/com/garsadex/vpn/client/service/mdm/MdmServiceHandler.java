package com.garsadex.vpn.client.service.mdm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.vpn.client.service.mdm.operation.MdmAuthorizationNotification;
import com.garsadex.vpn.client.service.mdm.operation.MdmDatabase;
import com.garsadex.vpn.client.service.mdm.operation.MdmOperation;
import com.garsadex.vpn.client.service.utils.NetUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;

/**
 * Carries out the commands that MdmService.dispatch posts:
 * 9 message, 10 erase device, 11 vacation information, 19 clear secure data, 20 upload logs,
 * 22 pull the policy now. The other codes are logged.
 */
final class MdmServiceHandler extends Handler {
	final MdmService service;

	MdmServiceHandler(MdmService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		PlistDict plist = (PlistDict) msg.obj;
		Log.logInfo(MdmService.TAG, "handle command " + msg.what);
		try {
			switch (msg.what) {
				case 9:
					saveMessage(plist);
					break;
				case 10: {
					PlistDict ack = MdmOperation.restoreFactory(plist);
					if (ack != null) {
						NetUtils.submitPlist(ack);
					}
					break;
				}
				case 11:
					new MdmAuthorizationNotification(service.getApplicationContext()).handleAuthorizationCommand(plist);
					break;
				case 19:
					service.secureDataCleaner.scheduleErase(EraseReason.ERASE_DEVICE);
					break;
				case 20:
					MdmWorkerModule.getInstance().doUploadLog();
					break;
				case 22:
					service.pullNow();
					break;
				default:
					Log.logWarn(MdmService.TAG, "no handler for command " + msg.what);
					break;
			}
		} catch (RuntimeException e) {
			Log.logErrorThrowable(MdmService.TAG, "command " + msg.what + " failed", e);
		}
	}

	/**
	 * Stores the text of a Message command as a new MDM notification.
	 */
	private void saveMessage(PlistDict plist) {
		if (plist == null) {
			return;
		}
		ConfigItem command = plist.get("Command");
		if (!(command instanceof PlistDict)) {
			return;
		}
		PlistDict dict = (PlistDict) command;
		ConfigItem text = dict.get("Message");
		if (text == null) {
			text = dict.get("parameter");
		}
		if (text != null) {
			MdmDatabase.addNotification(service.getApplicationContext(), System.currentTimeMillis(), text.toString());
		}
	}
}
