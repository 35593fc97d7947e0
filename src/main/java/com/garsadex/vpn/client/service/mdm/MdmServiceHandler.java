package com.garsadex.vpn.client.service.mdm;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.vpn.client.phone.remote.operation.JumpActivity;
import com.garsadex.vpn.client.phone.remote.operation.ScreenshotActivity;
import com.garsadex.vpn.client.service.mdm.operation.DPMLocation;
import com.garsadex.vpn.client.service.mdm.operation.MdmAuthorizationNotification;
import com.garsadex.vpn.client.service.mdm.operation.MdmDatabase;
import com.garsadex.vpn.client.service.mdm.operation.MdmOperation;
import com.garsadex.vpn.client.service.utils.NetUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistNumber;
import com.garsadex.vpn.client.service.utils.plist.PlistString;
import com.garsadex.vpn.client.update.UpdateBootstrap;

/**
 * Carries out the commands that MdmService.dispatch posts:
 * 7 policy (Settings, InstallProfile, RefreshPolicy), 8 remove profile, 9 message, 10 erase device, 11 vacation
 * information, 12 global configuration, 13 image, 14 location, 17 upgrade, 18 push app, 19 clear secure data, 20 upload logs,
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
				case 7:
					service.applyPolicy(plist);
					break;
				case 8:
					// The server revokes the device's management: the device checks out.
					MdmOperation.checkOut();
					break;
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
				case 12:
					saveConf(plist);
					break;
				case 13:
					takeImage(plist);
					break;
				case 14:
					new DPMLocation(service, plist).start();
					break;
				case 17:
					// A new client version: the update check runs as on a start with the notify flag set.
					EMMPrefs.putBoolean(service.getApplicationContext(), "key.boolean.NOTIFY", true);
					UpdateBootstrap.init();
					service.sendBroadcast(new Intent("com.garsadex.vpn.client.intent.action.NEW_VERSION")
							.setPackage(service.getPackageName()));
					break;
				case 18:
					// New apps pushed: the app store merges them and prefetches them on Wi-Fi.
					service.sendBroadcast(new Intent(MdmManager.PUSH_NEW_TASK_ACTION).setPackage(service.getPackageName()));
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
	 * GetImage: parameter 1 takes a photograph, otherwise a screenshot; the result is sent with
	 * the command's id.
	 */
	private void takeImage(PlistDict plist) {
		Intent intent = new Intent(service, JumpActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (plist != null) {
			ConfigItem uuid = plist.get("CommandUUID");
			intent.putExtra(ScreenshotActivity.EXTRA_COMMAND_UUID, uuid == null ? "" : uuid.toString());
			ConfigItem command = plist.get("Command");
			if (command instanceof PlistDict) {
				intent.putExtra(JumpActivity.EXTRA_OPERATION, NsUtils.getInt((PlistDict) command, "parameter", 0));
			}
		}
		service.startActivity(intent);
	}

	/**
	 * Stores the global configuration that the server pushes (conf) under the names the screens read
	 * it by: a boolean as key.boolean.NAME, an integer as key.int.NAME, a string as key.string.NAME
	 * (e.g. the geofence's BAIDU_MAP_APIKEY).
	 */
	private void saveConf(PlistDict plist) {
		ConfigItem command = plist == null ? null : plist.get("Command");
		if (!(command instanceof PlistDict)) {
			return;
		}
		PlistDict dict = (PlistDict) command;
		for (String key : dict.keySet()) {
			ConfigItem value = dict.get(key);
			if (value instanceof PlistNumber && ((PlistNumber) value).isBoolean()) {
				EMMPrefs.putBoolean(service.getApplicationContext(), "key.boolean." + key, ((PlistNumber) value).boolValue());
			} else if (value instanceof PlistNumber) {
				EMMPrefs.putInt(service.getApplicationContext(), "key.int." + key, ((PlistNumber) value).intValue());
			} else if (value instanceof PlistString) {
				EMMPrefs.putString(service.getApplicationContext(), "key.string." + key, ((PlistString) value).getValue());
			}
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
