package com.garsadex.vpn.client.service.mdm.operation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.garsadex.vpn.client.service.mdm.MdmNetworkManager;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.PlistArray;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;

import java.util.ArrayList;

/**
 * Location tracking: while the geofence policy is enabled, the position is taken every report
 * interval (LocationInterval of the policy) by an alarm, and again when the screen comes on after
 * a longer pause, and each fix is reported to the MDM server (request_type location_report). A
 * LOCATION_UPDATE broadcast makes it read the interval again.
 */
public class GeoTrackOperation {
	private static final String ACTION_ALARM = "com.garsadex.vpn.client.mdm.alarm.timeout";
	private static final GeoTrackOperation instance = new GeoTrackOperation();

	private Context context;
	AlarmManager alarmManager;
	PendingIntent alarmIntent;
	volatile int intervalSeconds = 0;
	volatile long lastLocationTime = 0L;
	private int requestId = -1;
	private boolean started = false;
	private final ArrayList<LocationRecord> pendingRecords = new ArrayList<LocationRecord>();
	private final LocationCallback locationCallback = new GeoTrackLocationListener(this);
	private final BroadcastReceiver alarmReceiver = new GeoTrackAlarmReceiver(this);
	private final BroadcastReceiver screenReceiver = new GeoTrackScreenReceiver(this);
	private final BroadcastReceiver configReceiver = new GeoTrackConfigReceiver(this);
	private Handler uploadHandler;

	private GeoTrackOperation() {
	}

	public static GeoTrackOperation getInstance() {
		return instance;
	}

	public synchronized void start(Context ctx) {
		if (started) {
			return;
		}
		started = true;
		context = ctx.getApplicationContext();
		LocationManager.getInstance().init(context);
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ACTION_ALARM).setPackage(context.getPackageName());
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		HandlerThread thread = new HandlerThread("GeoTrack");
		thread.start();
		uploadHandler = new Handler(thread.getLooper());

		registerAppReceiver(alarmReceiver, new IntentFilter(ACTION_ALARM));
		registerAppReceiver(configReceiver, new IntentFilter("com.garsadex.vpn.client.service.action.LOCATION_UPDATE"));
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenReceiver, screenFilter);
		updatePolicy();
	}

	public synchronized void stop() {
		if (!started) {
			return;
		}
		started = false;
		alarmManager.cancel(alarmIntent);
		LocationManager.getInstance().cancelTask(requestId);
		context.unregisterReceiver(alarmReceiver);
		context.unregisterReceiver(configReceiver);
		context.unregisterReceiver(screenReceiver);
		uploadHandler.getLooper().quitSafely();
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Reads the report interval of the geofence policy; a new interval restarts the alarm, 0 stops
	 * tracking.
	 */
	final synchronized void updatePolicy() {
		if (!started) {
			return;
		}
		int seconds = GeoFenceOperation.getInstance().getReportIntervalMs() / 1000;
		if (seconds == intervalSeconds) {
			return;
		}
		intervalSeconds = seconds;
		alarmManager.cancel(alarmIntent);
		if (seconds <= 0) {
			Log.logInfo("DPMGeoTrack", "location tracking off");
			LocationManager.getInstance().cancelTask(requestId);
			return;
		}
		Log.logInfo("DPMGeoTrack", "location tracking every " + seconds + "s");
		requestLocation();
		scheduleAlarm(alarmManager, AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + seconds * 1000L, alarmIntent);
	}

	final void scheduleAlarm(AlarmManager manager, int type, long triggerAtTime, PendingIntent operation) {
		if (intervalSeconds <= 0) {
			return;
		}
		manager.set(type, triggerAtTime, operation);
	}

	final synchronized void requestLocation() {
		if (!started || intervalSeconds <= 0) {
			return;
		}
		LocationManager.getInstance().cancelTask(requestId);
		requestId = LocationManager.getInstance().requestLocation(locationCallback, null);
		if (requestId == -1) {
			Log.logError("DPMGeoTrack", "request location fail");
		}
	}

	/**
	 * A fix is queued and all queued fixes are sent together; an error sends nothing.
	 */
	final synchronized void onLocation(BaiduLocation location) {
		if (location == null || !started) {
			return;
		}
		lastLocationTime = SystemClock.elapsedRealtime();
		pendingRecords.add(new LocationRecord(LocationSimulator.simulateLocation(location)));
		GeoTrackTask task = new GeoTrackTask(this);
		task.setRecords(new ArrayList<LocationRecord>(pendingRecords));
		pendingRecords.clear();
		uploadHandler.post(task);
	}

	final void uploadRecords(ArrayList<LocationRecord> records) {
		if (records == null || records.isEmpty()) {
			return;
		}
		ConfigItem[] items = new ConfigItem[records.size()];
		for (int i = 0; i < records.size(); i++) {
			items[i] = records.get(i).toPlist();
		}
		PlistDict dict = new PlistDict();
		dict.put("request_type", "location_report");
		dict.put("Platform", "Android");
		dict.put("UDID", MdmManager.getValue("device_id"));
		dict.put("mobileid", MdmManager.getValue("device_id"));
		dict.put("Locations", new PlistArray(items));
		byte[] data = NsUtils.toBytes(dict);
		if (data == null) {
			Log.logError("DPMGeoTrack", "get NSDictionary bytes fail");
			return;
		}
		MdmNetworkManager.getInstance().postRequest(data);
		Log.logInfo("DPMGeoTrack", "report " + records.size() + " locations");
	}
}
