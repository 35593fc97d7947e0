/*
 * Applies a safety policy dictionary through the device policy manager. Its SecSettings bit mask
 * drives camera, screen capture, USB debugging, audio, a table of user restrictions, call, SMS,
 * location, network and SIM rules. attach must run before applyConfig: it creates the telephony
 * objects, the SIM receiver and the restriction table, and registers broadcast receivers whose
 * callbacks re-run the update methods. Time-window authorizations read from a database and kept in
 * prefs can loosen the call, SMS, location and network blocks. Repeating tasks share one Handler,
 * and running flags keep each from being posted twice. stop lifts the restrictions and unregisters
 * the receivers.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.UserManager;
import android.provider.Settings.Global;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garsadex.vpn.client.service.mdm.settings.MdmInfo;
import com.garsadex.vpn.client.service.mdm.settings.MdmSession;
import com.garsadex.vpn.client.service.utils.CaptureStateHelper;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class DPMSafety extends DevicePolicyOperation {

	/**
	 * Bits of disabledFlags. In the call, SMS, location and network updates, a SecSettings bit
	 * blocks its feature only when the matching flag here is also set. For example,
	 * secSettingsFlags bit 1 together with disabledFlags FLAG_CALL gives makeCallAllowed false
	 * before any override applies.
	 */
	private final int FLAG_CALL = (1 << 0);
	private final int FLAG_SMS = (1 << 1);
	private final int FLAG_LOCATION = (1 << 2);
	private final int FLAG_NETWORK = (1 << 3);

	private final int FLAG_USB = (1 << 4);

	int disabledFlags;

	/**
	 * Created and given its listener in attach. It is only registered for broadcasts by
	 * applyConfig, once the SIM rules require watching.
	 */
	private DPMSafety$SIMChangeReceiver simChangeReceiver;
	private TelephonyManager telephonyManager;
	private CallMuteListener callStateListener;
	private PolicyChangeListener simChangeCallback;
	/**
	 * True while both the SIM receiver and the SIM content observer are registered. It lets
	 * applyConfig register them once and lets stop and applyConfig unregister only what was
	 * registered.
	 */
	private boolean simReceiverRegistered;
	/**
	 * Pairs of a SecSettings bit and the user restriction that bit toggles, filled once in attach.
	 */
	private ArrayList<SimpleEntry<Long, String>> restrictionList;
	private TelephoneManagerReceiver telephoneReceiver;

	private BatteryChangedReceiver batteryReceiver = new BatteryChangedReceiver(this);

	/**
	 * Running flags for the three Handler tasks. The start methods post only when the flag is
	 * clear, and the stop methods remove pending callbacks and clear it.
	 */
	private boolean usbTaskRunning = false;
	private boolean timePolicyRunning = false;
	boolean authorizationTaskRunning = false;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * every posted task runs on that thread.
	 */
	Handler handler = new Handler();
	private AdbDisableTask usbTask = new AdbDisableTask(this);

	/**
	 * startUsbTask does nothing while usbTaskBlocked is true. usbDebugDisabled mirrors SecSettings
	 * bit 0x10 as set by applyConfig.
	 */
	boolean usbTaskBlocked = false;
	boolean usbDebugDisabled = false;

	/**
	 * Last SecSettings mask passed to applyConfig. The default 0 has no bits set, so every feature
	 * is allowed until a policy arrives.
	 */
	long secSettingsFlags = 0;

	private int counter = 0;
	/**
	 * Serializes updateLocationPolicy with enableGps and restoreGps.
	 */
	private final Object lock = new Object();
	private Runnable timePolicyTask = new TimePolicyTask(this);
	private Runnable authorizationPolicyTask = new SafetyPollTask(this);

	private void startTimePolicyTask() {
		if (timePolicyRunning == true) {
			Log.logError("DPMSafety", "time policy task is already running");
		} else {
			Log.logError("DPMSafety", "start time policy task");
			handler.post(timePolicyTask);
			timePolicyRunning = true;
		}
	}

	private void stopTimePolicyTask() {
		if (timePolicyRunning == true) {
			Log.logError("DPMSafety", "stop time policy task");
			handler.removeCallbacks(timePolicyTask);
			timePolicyRunning = false;
		}
	}

	final void startAuthorizationTask() {
		if (authorizationTaskRunning == true) {
			Log.logError("DPMSafety", "authorization policy task is already running");
		} else {
			Log.logError("DPMSafety", "start authorization policy task");
			handler.post(authorizationPolicyTask);
			authorizationTaskRunning = true;
		}
	}

	private void stopAuthorizationTask() {
		if (authorizationTaskRunning == true) {
			Log.logError("DPMSafety", "stop authorization policy task");
			handler.removeCallbacks(authorizationPolicyTask);
			authorizationTaskRunning = false;
		}
	}

	final void stopUsbTask() {
		if (usbTaskRunning == true) {
			Log.logError("DPMSafety", "stop usb task");
			handler.removeCallbacks(usbTask);
			usbTaskRunning = false;
		}
	}

	/**
	 * Starts the usb task; when force is set, only while the device is plugged
	 * into a pc (or the battery state is unknown).
	 */
	final void startUsbTask(boolean force) {
		if (usbTaskBlocked == false && usbDebugDisabled == true) {
			if (usbTaskRunning == true) {
				Log.logError("DPMSafety", "usb task is already running");
			} else {
				boolean start = false;

				if (force == false) {
					start = true;
				} else {
					// Registering a null receiver returns the current sticky battery intent
					// without registering anything, or null if there is none.
					Intent intent = getAppContext().registerReceiver(
							null,
							new IntentFilter(
									Intent.ACTION_BATTERY_CHANGED));
					// A null intent counts as an unknown plug state and still starts the task.
					// Only a USB plug starts it: AC power or unplugged (0) does not.
					if (intent == null
							|| intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
									0) == BatteryManager.BATTERY_PLUGGED_USB) {
						start = true;
					} else {
						start = false;
					}
				}

				if (start == true) {
					Log.logError("DPMSafety", "start usb task when plugging to pc");
					handler.post(usbTask);
					usbTaskRunning = true;
				} else {
					Log.logError("DPMSafety", "not plug to pc,don't start usb task");
				}

			}
		}
	}

	public void enableGps() {
		Log.logInfo("DPMSafety", "force enable gps");
		synchronized (lock) {
			// only waits for a running location policy update
		}

	}

	public void restoreGps() {
		Log.logInfo("DPMSafety", "restore gps state");
		synchronized (lock) {
			// only waits for a running location policy update
		}
	}

	/**
	 * Failures are caught and logged, so callers carry on whether or not the restriction changed.
	 */
	final void disableMicUnmute() {
		try {
			devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_UNMUTE_MICROPHONE);
			Log.logError("DPMSafety", "disable microphone unmute success");
		} catch (Exception e) {
			Log.logErrorThrowable("DPMSafety", "disable microphone unmute fail ", e);
		}
	}

	final void enableMicUnmute() {
		try {
			devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_UNMUTE_MICROPHONE);
			Log.logError("DPMSafety", "enable microphone unmute success");
		} catch (Exception e) {
			Log.logErrorThrowable("DPMSafety", "enable microphone unmute fail ", e);
		}
	}

	/**
	 * When true, updateLocationPolicy allows location whatever the other settings say. It is
	 * volatile so reads see the latest write from any thread.
	 */
	private volatile boolean gpsOverride = false;

	/**
	 * Stores in prefs whether cTime lies strictly inside any time frame of the given type, and
	 * returns true when a frame that ended before cTime was seen before the loop stopped. Example:
	 * frames [100,200] and [300,400] with cTime 350: the first frame sets cleanup, the second
	 * enables, and the loop breaks. With cTime 150 the loop breaks on the first frame and no
	 * cleanup is reported. cTime 100 is not inside [100,200].
	 */
	private boolean applyAuthorization(Context context, long cTime, String type) {

		String key = null;

		// An unknown type logs a warning and returns false without touching prefs.
		switch (type) {
		case "OUTGOINGCALL":
			// Stored as a boolean despite the key text; updateCallPolicy reads it with
			// getBoolean2.
			key = "key.long.KEY_AUTHORIZATION_OUTGOING_CALL_ENABLET";
			break;

		case "GPS":
			key = "key.boolean.AUTHORIZATION_GPS_ENABLE";
			break;

		case "SMS":
			key = "key.boolean.AUTHORIZATION_SMS_ENABLE";
			break;

		case "NETWORK":
			key = "key.boolean.AUTHORIZATION_NETWORK_ENABLE";
			break;

		default:
			Log.logWarn("DPMSafety", "Invalid authorization type!");
			return false;
		}

		boolean doCleanAuthorization = false;
		MdmDbHelper dbHelper = new MdmDbHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		ArrayList<Map<String, Object>> timeframes = 
				MdmDatabase.getAuthorizationTimeFrames(database, type);
		dbHelper.close();
		boolean enable = false;
		if (timeframes.isEmpty() == false) {
			long beginTime = 0;
			long endTime = 0;
			for (Map<String, Object> map : timeframes) {
				// Each row must hold Long values under start_time and end_time for these casts to
				// succeed.
				beginTime = (Long) map.get("start_time");
				endTime = (Long) map.get("end_time");
				Log.logInfo("DPMSafety", type + " startTime:" + TimeUtils.formatDateTime(beginTime) + "   endTime:"
						+ TimeUtils.formatDateTime(endTime));
				if (cTime > beginTime && cTime < endTime) {
					enable = true;
					break;
				} else {
					if (cTime > endTime) {
						doCleanAuthorization = true;
					}
				}
			}

			// With scanning enabled and a QR status other than 0, the authorization is withheld
			// even inside a window. The default status 1 means only an explicit 0 keeps it.
			boolean ret = EMMPrefs.getBoolean2(context, "key.boolean.SCAN_ENABLE", false);
			int status = EMMPrefs.getInt2(context, "key.int.SCAN_QRCODE_STATUS", 1);
			if (enable == true && ret == true && status != 0) {
				enable = false;
			}

			// Written whenever frames exist, so a window that has ended turns the pref back off.
			EMMPrefs.putBoolean(context, key, enable);
		} else {
			EMMPrefs.putBoolean(context, key, false);
		}

		return doCleanAuthorization;
	}

	/**
	 * Returns false when the database cannot be opened or holds no frames. Otherwise it applies
	 * all four types, deletes expired frames if any type reported them, re-runs the call, SMS,
	 * location and network updates, and returns true whether or not cleanup ran.
	 */
	final boolean syncAuthorizationFromDb() {
		MdmDbHelper dbHelper = new MdmDbHelper(context);

		boolean doCleanupDb = false;
		SQLiteDatabase database = null;
		try {
			database = dbHelper.getReadableDatabase();
		} catch (SQLiteException e) {
			Log.logErrorThrowable("DPMSafety", "get database fail!", e);
			return doCleanupDb;
		}

		ArrayList<Map<String, Object>> authorization =
				MdmDatabase.getAuthorizationTimeFrames(database, "ALLTYPE");
		if (authorization.isEmpty() == false) {

			// Windows are compared against server time, not the device clock.
			long cTime = TimeUtils.getServerTime(context);

			Log.logError("DPMSafety", "Current time is " + TimeUtils.formatDateTime(cTime));
			// Compound |= always evaluates its right side, so all four types are applied even
			// after one reports expired frames.
			doCleanupDb |= applyAuthorization(context, cTime, "OUTGOINGCALL");
			doCleanupDb |= applyAuthorization(context, cTime, "SMS");
			doCleanupDb |= applyAuthorization(context, cTime, "GPS");
			doCleanupDb |= applyAuthorization(context, cTime, "NETWORK");

			if (doCleanupDb == true) {
				database = dbHelper.getReadableDatabase();
				MdmDatabase.deleteExpiredTimeFrames(database, cTime);
			}
			dbHelper.close();
			// Pref changes take effect only through the update methods, so all four are re-run
			// here.
			updateAllPolicies();
			return true;
		}

		dbHelper.close();
		return doCleanupDb;
	}

	/**
	 * Precedence: the capture helper's allow wins outright. Next comes the secure desktop's bit,
	 * then a geofence permission of 1 (allow) or 2 (block), and otherwise SecSettings bit 8.
	 * Example: secSettingsFlags 0x8, no secure desktop and permission 0 disable the camera.
	 */
	final void updateCameraPolicy() {
		if (CaptureStateHelper.shouldAllowCamera(getAppContext())) {
			devicePolicyManager.setCameraDisabled(adminComponent, false);
			return;
		}
		boolean enable = true;
		// The geofence permission is fetched even when the secure desktop branch ignores it.
		int permission = GeoFenceOperation.getInstance().checkPermission(2);
		if (SecureDesktopPolicy.isSecureDesktopActive()) {
			enable = SecureDesktopPolicy.isSecSettingBit8Set();
			Log.logDebugFormat("DPMSafety", "in secure Camera:%b", enable);
		} else if (permission == 1
				|| permission == 2) {
			Log.logDebugFormat("DPMSafety", "location Camera perm:%d", permission);
			enable = (permission == 1);
		} else {
			enable = ((secSettingsFlags & 8L) == 0);
		}

		Log.logDebugFormat("DPMSafety", "enable camera:%b", enable);
		if (enable == false) {
			Log.logError("DPMSafety", "add user restriction,DisableCamera");
			devicePolicyManager.setCameraDisabled(adminComponent, true);
		} else {
			devicePolicyManager.setCameraDisabled(adminComponent, false);
		}
	}

	/**
	 * Same precedence as the camera, using bit 4, with no geofence step.
	 */
	final void updateScreenCapturePolicy() {
		if (CaptureStateHelper.shouldAllowScreenCapture(getAppContext())) {
			devicePolicyManager.setScreenCaptureDisabled(this.adminComponent, false);
			return;
		}
		boolean enable = true;
		if (SecureDesktopPolicy.isSecureDesktopActive()) {
			enable = SecureDesktopPolicy.isSecSettingBit4Set();
			Log.logDebugFormat("DPMSafety", "in secure screenshot:%b", enable);
		} else {
			enable = ((secSettingsFlags & 4L) == 0);
		}

		if (enable == false) {
			Log.logError("DPMSafety", "add user restriction,DisableCamera");
			devicePolicyManager.setScreenCaptureDisabled(this.adminComponent, true);
		} else {
			devicePolicyManager.setScreenCaptureDisabled(this.adminComponent, false);
		}
	}

	/**
	 * The base result comes from SecSettings bit 1 with FLAG_CALL. A secure desktop replaces it,
	 * and geofence permission 1 or 2 replaces it next; otherwise the authorization pref can only
	 * loosen it. Example: bit 1 and FLAG_CALL set, no desktop, permission 0 and pref true give
	 * allowed.
	 */
	final void updateCallPolicy() {
		boolean makeCallAllowed = true;
		makeCallAllowed = ((secSettingsFlags & 1L) == 0)
				|| ((disabledFlags & FLAG_CALL) == 0);
		boolean authCallAllowed = EMMPrefs.getBoolean2(this.context,
				"key.long.KEY_AUTHORIZATION_OUTGOING_CALL_ENABLET", false);
		int permission = GeoFenceOperation.getInstance().checkPermission(
				8);
		if (SecureDesktopPolicy.isSecureDesktopActive()) {
			makeCallAllowed = SecureDesktopPolicy.isSecSettingBit1Set();
			Log.logDebugFormat("DPMSafety", "in secure call:%b", makeCallAllowed);
		} else if (permission == 1
				|| permission == 2) {
			Log.logDebugFormat("DPMSafety", "location call perm:%d", permission);
			makeCallAllowed = (permission == 1);
		} else {
			Log.logDebugFormat("DPMSafety", "outgoing call:%b", authCallAllowed);
			if (authCallAllowed == true) {
				makeCallAllowed = true;
			}
		}

		Log.logDebugFormat("DPMSafety", "enable call:%b", makeCallAllowed);
		if (makeCallAllowed == true) {
			devicePolicyManager.clearUserRestriction(adminComponent,
					UserManager.DISALLOW_OUTGOING_CALLS);
			// telephoneReceiver is created in attach, so this method needs attach to have run.
			// updateAllPolicies catches the exception if it has not.
			telephoneReceiver.stopBlocking();
		} else {
			devicePolicyManager.addUserRestriction(adminComponent,
					UserManager.DISALLOW_OUTGOING_CALLS);
			// Besides the user restriction, the receiver registered in attach for outgoing-call
			// and phone-state broadcasts is switched to blocking with no listener.
			telephoneReceiver.setBlockListener(null);
			telephoneReceiver.startBlocking();
			telephoneReceiver.applyBlocking();
		}
	}

	/**
	 * Same precedence as calls, using SecSettings bit 2, FLAG_SMS, geofence permission 16 and the
	 * SMS authorization pref. Only DISALLOW_SMS is toggled.
	 */
	final void updateSmsPolicy() {
		boolean sendSmsAllowed = true;
		sendSmsAllowed = ((secSettingsFlags & 2L) == 0)
				|| ((disabledFlags & FLAG_SMS) == 0);
		boolean authSmsAllowed = EMMPrefs.getBoolean2(this.context,
				"key.boolean.AUTHORIZATION_SMS_ENABLE", false);
		int permission = GeoFenceOperation.getInstance().checkPermission(
				16);
		if (SecureDesktopPolicy.isSecureDesktopActive()) {
			sendSmsAllowed = SecureDesktopPolicy.isSecSettingBit2Set();
			Log.logDebugFormat("DPMSafety", "in secure sms:%b", sendSmsAllowed);
		} else if (permission == 1
				|| permission == 2) {
			Log.logDebugFormat("DPMSafety", "location sms perm:%d", permission);
			sendSmsAllowed = (permission == 1);
		} else {
			Log.logDebugFormat("DPMSafety", "outgoing sms:%b", authSmsAllowed);
			if (authSmsAllowed == true) {
				sendSmsAllowed = true;
			}
		}

		Log.logDebugFormat("DPMSafety", "enable sms:%b", sendSmsAllowed);
		if (sendSmsAllowed == true) {
			devicePolicyManager.clearUserRestriction(adminComponent,
					UserManager.DISALLOW_SMS);
		} else {
			devicePolicyManager.addUserRestriction(adminComponent,
					UserManager.DISALLOW_SMS);
		}
	}

	/**
	 * Everything runs under lock so enableGps and restoreGps wait for it. The base comes from bit
	 * 0x1000 with FLAG_LOCATION; gpsOverride forces allow, a secure desktop replaces the value,
	 * and otherwise the GPS authorization pref can only loosen it. There is no geofence step.
	 */
	final void updateLocationPolicy() {
		boolean locationAllowed = true;
		synchronized (lock) {
			locationAllowed = ((secSettingsFlags & 0x1000L) == 0)
					|| ((disabledFlags & FLAG_LOCATION) == 0);
			if (locationAllowed == false) {
				Log.logError("DPMSafety", "add user restriction,DisableLocation");
			}
			// A boxed Boolean, unboxed by the comparison below.
			Boolean authLocationAllowed = EMMPrefs.getBoolean2(
					this.context,
					"key.boolean.AUTHORIZATION_GPS_ENABLE",
					false);
			if (gpsOverride == false) {
				if (SecureDesktopPolicy.isSecureDesktopActive()) {
					locationAllowed = SecureDesktopPolicy
							.isSecSettingBit1000Set();
					Log.logDebugFormat("DPMSafety",
							"in secure, location:%b", locationAllowed);
				} else {
					Log.logDebugFormat("DPMSafety",
							"outgoing location:%b", authLocationAllowed);
					if (authLocationAllowed == true) {
						locationAllowed = true;
					}
				}
			} else {
				locationAllowed = true;
			}

			Log.logDebugFormat("DPMSafety", "location perms:%b", locationAllowed);

			if (locationAllowed == true) {
				devicePolicyManager.clearUserRestriction(
						adminComponent,
						UserManager.DISALLOW_SHARE_LOCATION);
			} else {
				devicePolicyManager.addUserRestriction(
						adminComponent,
						UserManager.DISALLOW_SHARE_LOCATION);
			}
		}
	}

	/**
	 * The base comes from bit 0x10000 with FLAG_NETWORK. A secure desktop replaces it; otherwise
	 * the network authorization pref can only loosen it. The result is handed to
	 * NetworkController, not to a user restriction.
	 */
	final void updateNetworkPolicy() {
		boolean networkAllowed = true;
		networkAllowed = ((this.secSettingsFlags & 0x10000L) == 0)
				|| ((disabledFlags & FLAG_NETWORK) == 0);
		Boolean authNetworkAllowed = EMMPrefs.getBoolean2(this.context,
				"key.boolean.AUTHORIZATION_NETWORK_ENABLE", false);

		if (SecureDesktopPolicy.isSecureDesktopActive()) {
			networkAllowed = SecureDesktopPolicy.isSecSettingBit10000Set();
			Log.logDebugFormat("DPMSafety", "in secure, network:%b", networkAllowed);
		} else {
			Log.logDebugFormat("DPMSafety", "outgoint, network:%b", authNetworkAllowed);
			if (authNetworkAllowed == true) {
				networkAllowed = true;
			}
		}

		if (networkAllowed == true) {
			Log.logError("DPMSafety", "enable network");
			NetworkController.getInstance().setEnabled(true);
		} else {
			Log.logError("DPMSafety", "disable network");
			NetworkController.getInstance().setEnabled(false);
		}
	}

	/**
	 * Depends only on SecSettings bit 0x4000 and geofence permission 4. No disabledFlags, secure
	 * desktop or authorization pref take part.
	 */
	final void updateAudioPolicy() {
		boolean enableAudioRecord = true;
		enableAudioRecord = ((this.secSettingsFlags & 0x4000L) == 0);
		int permission = GeoFenceOperation.getInstance().checkPermission(
				4);
		if (permission == 1
				|| permission == 2) {
			Log.logDebugFormat("DPMSafety", "location AudioRecord perm:%d", permission);
			enableAudioRecord = (permission == 1);
		}

		Log.logDebugFormat("DPMSafety", "enable AudioRecord:%b", enableAudioRecord);
		if (enableAudioRecord == true) {
			enableAudio();
		} else {
			disableAudio();
		}
	}

	/**
	 * Also called from stop. telephonyManager and callStateListener come from attach, so attach
	 * must have run.
	 */
	private void enableAudio() {
		Log.logInfo("DPMSafety", "enable audio");
		AudioManager audioManager = (AudioManager) getAppContext().getSystemService(Context.AUDIO_SERVICE);
		// Call-state listening is switched off before the microphone is unmuted, ending what
		// disableAudio started.
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		devicePolicyManager.clearUserRestriction(adminComponent, UserManager.DISALLOW_UNMUTE_MICROPHONE);
		audioManager.setMicrophoneMute(false);
	}

	/**
	 * Sets the unmute restriction and mutes the microphone, then registers callStateListener for
	 * call-state changes while the mute is in force.
	 */
	private void disableAudio() {
		Log.logInfo("DPMSafety", "disable audio");
		Log.logError("DPMSafety", "add user restriction,DisableMicUnMute");
		AudioManager audioManager = (AudioManager) getAppContext().getSystemService(Context.AUDIO_SERVICE);
		devicePolicyManager.addUserRestriction(adminComponent, UserManager.DISALLOW_UNMUTE_MICROPHONE);
		audioManager.setMicrophoneMute(true);
		Log.logError("DPMSafety", "microphone mute :" + audioManager.isMicrophoneMute());
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Created with the instance, registered in attach and unregistered in detach. Their callbacks
	 * are the path by which outside broadcasts re-run these policies.
	 */
	private BroadcastReceiver cameraPolicyReceiver = new SafetyRefreshReceiver(this);
	private BroadcastReceiver screenshotPolicyReceiver = new SafetyStateReceiver(this);
	private BroadcastReceiver locationPolicyReceiver = new GeofenceChangeReceiver(this);
	private BroadcastReceiver authorizationPolicyReceiver = new AuthPolicyReceiver(this);
	private BroadcastReceiver authorizationDatabaseReceiver = new AuthDatabaseReceiver(this);
	private BroadcastReceiver desktopChangedReceiver = new RestrictionDesktopChangeReceiver(this);

	/**
	 * From API 33, registering with RECEIVER_NOT_EXPORTED lets only broadcasts from this app reach
	 * the receiver. Older versions register without that flag.
	 */
	private Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return getAppContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return getAppContext().registerReceiver(receiver, filter);
	}

	/**
	 * super.attach runs first. The SIM receiver is only built and wired to its callback here;
	 * applyConfig decides whether to register it.
	 */
	@Override
	public void attach(Context context, DesktopModeCallback callback) {
		super.attach(context, callback);
		IntentFilter simFilter = new IntentFilter();
		simFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
		simFilter.addAction("action.SIM_CHANGED");
		simChangeReceiver = new DPMSafety$SIMChangeReceiver(this);
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		this.callStateListener = new CallMuteListener(this);
		this.simReceiverRegistered = false;
		this.simChangeCallback = new SafetyCallback(this);
		simChangeReceiver.setListener(simChangeCallback);

		telephoneReceiver = new TelephoneManagerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		context.registerReceiver(telephoneReceiver, filter);

		// Built once, so a repeated attach keeps the same table. Each key is a single SecSettings
		// bit.
		if (restrictionList == null) {
			restrictionList = new ArrayList<SimpleEntry<Long, String>>();
			restrictionList.add(new SimpleEntry<Long, String>(32L,
					UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA));
			restrictionList.add(new SimpleEntry<Long, String>(128L,
					UserManager.DISALLOW_FACTORY_RESET));
			restrictionList.add(new SimpleEntry<Long, String>(256L,
					UserManager.DISALLOW_ADD_USER));
			restrictionList.add(new SimpleEntry<Long, String>(512L,
					UserManager.DISALLOW_MODIFY_ACCOUNTS));
			restrictionList.add(new SimpleEntry<Long, String>(1024L,
					UserManager.DISALLOW_REMOVE_USER));
			restrictionList.add(new SimpleEntry<Long, String>(2048L,
					UserManager.DISALLOW_CONFIG_CREDENTIALS));
		}

		// A system broadcast, so it is registered without the not-exported flag.
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		getAppContext().registerReceiver(batteryReceiver, batteryFilter);

		IntentFilter cameraFilter = new IntentFilter("com.garsadex.vpn.client.service.action.CAMERA_POLICY_UPDATE");
		registerAppReceiver(cameraPolicyReceiver, cameraFilter);

		IntentFilter screenshotFilter = new IntentFilter("com.garsadex.vpn.client.service.action.SCREENSHOT_POLICY_UPDATE");
		registerAppReceiver(screenshotPolicyReceiver, screenshotFilter);

		IntentFilter locationFilter = new IntentFilter("com.garsadex.vpn.client.service.action.LOCATION_UPDATE");
		registerAppReceiver(locationPolicyReceiver, locationFilter);

		IntentFilter authPolicyFilter = new IntentFilter("com.garsadex.vpn.client.service.action.AUTHORIZATION_POLICY_UPDATE");
		registerAppReceiver(authorizationPolicyReceiver, authPolicyFilter);

		IntentFilter authDbFilter = new IntentFilter("com.garsadex.vpn.client.service.action.AUTHORIZATION_DATABASE_UPDATE");
		registerAppReceiver(authorizationDatabaseReceiver, authDbFilter);

		IntentFilter desktopFilter = new IntentFilter("com.garsadex.vpn.client.service.action.DESKTOP_CHANGED");
		registerAppReceiver(desktopChangedReceiver, desktopFilter);
	}

	/**
	 * Unregisters the receivers registered in attach and stops all tasks. unregisterReceiver
	 * throws IllegalArgumentException for a receiver that is not registered, so each must still be
	 * registered here; only stop calls it.
	 */
	private void detach() {
		getAppContext().unregisterReceiver(batteryReceiver);
		getAppContext().unregisterReceiver(cameraPolicyReceiver);
		getAppContext().unregisterReceiver(screenshotPolicyReceiver);
		getAppContext().unregisterReceiver(locationPolicyReceiver);
		getAppContext().unregisterReceiver(authorizationPolicyReceiver);
		getAppContext().unregisterReceiver(authorizationDatabaseReceiver);
		getAppContext().unregisterReceiver(desktopChangedReceiver);
		stopTimePolicyTask();
		stopUsbTask();
		stopAuthorizationTask();
	}

	@Override
	public void stop() {
		Log.logError("DPMSafety", "clear policy");
		detach();
		try {
			devicePolicyManager.setScreenCaptureDisabled(adminComponent, false);
			devicePolicyManager.setCameraDisabled(adminComponent, false);
			devicePolicyManager.clearUserRestriction(adminComponent,
					UserManager.DISALLOW_USB_FILE_TRANSFER);
			devicePolicyManager.clearUserRestriction(adminComponent,
					UserManager.DISALLOW_DEBUGGING_FEATURES);
			// Sets the global ADB setting back to enabled.
			devicePolicyManager.setGlobalSetting(adminComponent,
					Global.ADB_ENABLED, "1");

			devicePolicyManager.clearUserRestriction(adminComponent,
					UserManager.DISALLOW_SHARE_LOCATION);
			devicePolicyManager.clearUserRestriction(adminComponent,
					UserManager.DISALLOW_SMS);
			devicePolicyManager.clearUserRestriction(adminComponent,
					UserManager.DISALLOW_OUTGOING_CALLS);
			telephoneReceiver.stopBlocking();
			enableAudio();
			NetworkController.getInstance().setEnabled(true);

			// The listener is cleared first, so a SIM broadcast arriving during teardown reports
			// to nobody.
			simChangeReceiver.setListener(null);
			if (simReceiverRegistered == true) {
				context.getContentResolver().unregisterContentObserver(simContentObserver);
				getAppContext().unregisterReceiver(simChangeReceiver);
				simReceiverRegistered = false;
			}
			getAppContext().unregisterReceiver(telephoneReceiver);

			// Clears every restriction in the table, whatever the last mask was.
			for (SimpleEntry<Long, String> entry : restrictionList) {
				devicePolicyManager.clearUserRestriction(adminComponent,
						entry.getValue());
			}
		} catch (Exception ex) {
			Log.logErrorThrowable("DPMSafety", "clear policy fail", ex);
		}

		super.stop();
	}

	@Override
	public boolean applyConfig(PlistDict conditions, boolean force) {
		Log.logError("DPMSafety", "update policy");
		if (conditions == null) {
			return true;
		}
		super.applyConfig(conditions, force);
		boolean result = true;
		try {
			// A missing SecSettings gives 0, which lifts every bit-driven block.
			long SECSettings = NsUtils.getLong(conditions, "SecSettings", 0L);
			this.secSettingsFlags = SECSettings;

			this.updateScreenCapturePolicy();
			this.updateCameraPolicy();

			if ((SECSettings & 0x10L) != 0) {
				Log.logError("DPMSafety",
						"add user restriction,DisableUSBTransfer DISABLE_DEBUG");
				this.usbDebugDisabled = true;
				devicePolicyManager.addUserRestriction(adminComponent,
						UserManager.DISALLOW_DEBUGGING_FEATURES);
				devicePolicyManager.addUserRestriction(adminComponent,
						UserManager.DISALLOW_USB_FILE_TRANSFER);
			} else {
				this.usbDebugDisabled = false;
				devicePolicyManager.clearUserRestriction(adminComponent,
						UserManager.DISALLOW_DEBUGGING_FEATURES);
				devicePolicyManager.clearUserRestriction(adminComponent,
						UserManager.DISALLOW_USB_FILE_TRANSFER);
			}

			if (this.usbDebugDisabled) {
				Log.logError("DPMSafety", "policy update,start usb task");
				// With force set, the task only posts when the battery intent shows a USB plug or
				// is absent.
				startUsbTask(true);
			} else {
				Log.logError("DPMSafety", "policy update,stop usb task");
				stopUsbTask();
			}

			// Example: SecSettings 0x180 (128 + 256) adds the factory-reset and add-user
			// restrictions and clears the other four.
			for (SimpleEntry<Long, String> entry : this.restrictionList) {
				if ((entry.getKey() & SECSettings) != 0) {
					Log.logDebugFormat("DPMSafety", "add user restriction,%s", entry.getValue());
					devicePolicyManager.addUserRestriction(
							adminComponent,
							entry.getValue());
				} else {
					devicePolicyManager.clearUserRestriction(
							adminComponent,
							entry.getValue());
				}
			}

			this.updateAudioPolicy();

			boolean simChangeDisabled = false;
			if ((SECSettings & 0x2000L) != 0L) {
				simChangeDisabled = true;
			}

			// A missing SimNum and an explicit 0 both become Integer.MAX_VALUE.
			int simNum = NsUtils.getInt(conditions,
					"SimNum",
					Integer.MAX_VALUE);
			if (0 == simNum) {
				simNum = Integer.MAX_VALUE;
			}
			this.simChangeReceiver.setSimRules(simChangeDisabled, simNum);

			Log.logError("DPMSafety", "boom simChangeDisable: " + simChangeDisabled + ", maxSim: "
					+ simNum + ", mSimChangeReceiverRegistered: "
					+ this.simReceiverRegistered);
			// Watching stops only when the SIM-change rule is off and the limit is at least 10.
			// Example: SimNum 2 keeps watching, while SimNum 0 becomes MAX_VALUE and stops it.
			if (!simChangeDisabled && simNum >= 10) {
				if (this.simReceiverRegistered == true) {
					try {
						context.getContentResolver().unregisterContentObserver(simContentObserver);
					} catch (Exception ex) {
						Log.logErrorThrowable("DPMSafety", "boom unregisterContentObserver failed.", ex);
					}
					getAppContext().unregisterReceiver(simChangeReceiver);
					this.simReceiverRegistered = false;
				}

				notifySuccess(4);
				notifySuccess(2);
			} else {
				if (this.simReceiverRegistered == true) {
					// When already registered, a synthetic SIM_CHANGED intent re-checks at once,
					// so new rules apply without waiting for a broadcast.
					this.simChangeReceiver.onReceive(context, new Intent("action.SIM_CHANGED"));
				} else {
					IntentFilter filter = new IntentFilter();
					// The config-changed action lets a broadcast make the receiver reload its SIM
					// data.
					filter.addAction("com.garsadex.vpn.client.action.SIMChangeReciver.CONFIGCHANGED");
					filter.addAction("android.intent.action.SIM_STATE_CHANGED");
					filter.addAction("action.SIM_CHANGED");
					registerAppReceiver(this.simChangeReceiver, filter);
					try {
						context.getContentResolver().registerContentObserver(SimInfoUris.SIM_INFO_URI, true, simContentObserver);
					} catch (Exception ex) {
						Log.logErrorThrowable("DPMSafety", "boom registerContentObserver failed.", ex);
					}
					this.simReceiverRegistered = true;
				}
			}
			// Both tasks run only while at least one of bits 1, 2, 0x1000 or 0x10000 is set: the
			// four features that authorization windows can loosen.
			if ((SECSettings & 1L) == 0
					&& (SECSettings & 2L) == 0
					&& (SECSettings & 0x1000L) == 0
					&& (SECSettings & 0x10000L) == 0) {
				stopTimePolicyTask();
				stopAuthorizationTask();
			} else {
				startTimePolicyTask();
				startAuthorizationTask();
			}
			// Runs after secSettingsFlags has been stored, so the four updates see the new mask.
			this.updateAllPolicies();
			// The policy's access controller (ACAddr, ACPort, ACPasswd, ACInterval seconds) gets the
			// heartbeat that keeps the device on the network; without one the heartbeat stops. The
			// session keeps the same settings for the diagnosis.
			MdmInfo acInfo = new MdmInfo();
			acInfo.acIp = NsUtils.getString(conditions, "ACAddr");
			if (acInfo.acIp.isEmpty()) {
				NetworkController.getInstance().stopHeartbeat();
			} else {
				acInfo.isOpenAcAccessCtl = true;
				acInfo.acHeartPort = NsUtils.getInt(conditions, "ACPort");
				acInfo.acPasswd = NsUtils.getString(conditions, "ACPasswd");
				acInfo.acInterval = NsUtils.getInt(conditions, "ACInterval");
				NetworkController.getInstance().startHeartbeat(acInfo.acIp, acInfo.acHeartPort, acInfo.acPasswd,
						acInfo.acInterval, false);
			}
			// The session receives acInfo even when the address is empty, with only acIp filled.
			MdmSession.getInstance().setConfig(acInfo);
		} catch (Exception ex) {
			Log.logErrorThrowable("DPMSafety", "set safety policy fail", ex);
			result = false;
		}

		return result;
	}

	/**
	 * Field initializers run in textual order and handler is initialized earlier, so the observer
	 * gets a non-null Handler.
	 */
	private ContentObserver simContentObserver = new SimChangeObserver(this, handler);

	/**
	 * One exception skips the remaining updates in this call; it is logged, not rethrown.
	 */
	final void updateAllPolicies() {
		try {
			this.updateCallPolicy();
			this.updateSmsPolicy();
			this.updateLocationPolicy();
			this.updateNetworkPolicy();
		} catch (Exception ex) {
			Log.logErrorThrowable("DPMSafety", "update Policy fail", ex);
		}
	}
}
