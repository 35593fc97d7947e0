package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out single location fixes from the platform location service. Each request gets an id;
 * its callback is called once on the main thread, with the first fix or with an error code
 * (1 no provider enabled, 2 no fix within the timeout). cancelTask drops a request before that.
 */
public class LocationManager {
	static final int ERROR_NO_PROVIDER = 1;
	static final int ERROR_TIMEOUT = 2;
	private static final long REQUEST_TIMEOUT_MS = 60000L;
	private static final LocationManager instance = new LocationManager();

	private Context context;
	private android.location.LocationManager systemManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, LocationRequestTask> tasks = new HashMap<Integer, LocationRequestTask>();
	private int nextId = 0;

	private LocationManager() {
	}

	public static LocationManager getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		if (this.context == null) {
			this.context = context.getApplicationContext();
			this.systemManager = (android.location.LocationManager) this.context
					.getSystemService(Context.LOCATION_SERVICE);
		}
	}

	Context getContext() {
		return context;
	}

	/**
	 * The platform service needs no key, so apiKey is not used. Returns -1 when the request could
	 * not be started.
	 */
	public synchronized int requestLocation(LocationCallback callback, String apiKey) {
		if (systemManager == null || callback == null) {
			Log.logError("LocationManager", "location request refused");
			return -1;
		}
		int id = nextId++;
		LocationRequestTask task = new LocationRequestTask(this, id, callback);
		String provider = null;
		if (systemManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
			provider = android.location.LocationManager.NETWORK_PROVIDER;
		} else if (systemManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			provider = android.location.LocationManager.GPS_PROVIDER;
		}
		if (provider == null) {
			Log.logError("LocationManager", "no location provider enabled");
			tasks.put(id, task);
			handler.post(new LocationErrorTask(task, ERROR_NO_PROVIDER));
			return id;
		}
		try {
			systemManager.requestLocationUpdates(provider, 0L, 0f, task, Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.logErrorThrowable("LocationManager", "no location permission", e);
			return -1;
		} catch (IllegalArgumentException e) {
			Log.logErrorThrowable("LocationManager", "location request fail", e);
			return -1;
		}
		tasks.put(id, task);
		handler.postDelayed(task.timeoutTask, REQUEST_TIMEOUT_MS);
		return id;
	}

	public synchronized void cancelTask(int id) {
		LocationRequestTask task = tasks.remove(id);
		if (task != null) {
			finish(task);
		}
	}

	/**
	 * Removes the task and returns true only for the first result of a request.
	 */
	synchronized boolean complete(LocationRequestTask task) {
		if (tasks.remove(task.id) == null) {
			return false;
		}
		finish(task);
		return true;
	}

	private void finish(LocationRequestTask task) {
		handler.removeCallbacks(task.timeoutTask);
		try {
			systemManager.removeUpdates(task);
		} catch (Exception e) {
			Log.logErrorThrowable("LocationManager", "remove location updates fail", e);
		}
	}
}
