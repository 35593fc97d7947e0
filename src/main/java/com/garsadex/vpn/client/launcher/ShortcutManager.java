package com.garsadex.vpn.client.launcher;

import android.app.Activity;
import android.graphics.Rect;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the home screen shortcuts per user and group. A module takes a group with
 * acquireShortcuts, edits the returned map and hands it back with releaseShortcuts; the map stays
 * locked in between. Taps on a shortcut go to the registered launch handlers.
 */
public class ShortcutManager {
	private static final String TAG = "ShortcutManager";

	private static ShortcutManager instance;

	private final HashMap<String, HashMap<String, ShortcutModel>> groups = new HashMap<String, HashMap<String, ShortcutModel>>();
	private final HashMap<String, Boolean> activeGroups = new HashMap<String, Boolean>();
	private final ReentrantLock lock = new ReentrantLock();
	private final List<ShortcutLaunchHandler> launchHandlers = new ArrayList<ShortcutLaunchHandler>();

	public static synchronized ShortcutManager getInstance() {
		if (instance == null) {
			instance = new ShortcutManager();
		}
		return instance;
	}

	public void addLaunchHandler(ShortcutLaunchHandler handler) {
		synchronized (launchHandlers) {
			if (!launchHandlers.contains(handler)) {
				launchHandlers.add(handler);
			}
		}
	}

	public void removeLaunchHandler(ShortcutLaunchHandler handler) {
		synchronized (launchHandlers) {
			launchHandlers.remove(handler);
		}
	}

	private static String key(String userAlias, String group) {
		return userAlias + "/" + group;
	}

	/**
	 * Locks and returns the editable shortcuts of a group; releaseShortcuts must follow.
	 */
	public HashMap<String, ShortcutModel> acquireShortcuts(String userAlias, String group) {
		lock.lock();
		String k = key(userAlias, group);
		HashMap<String, ShortcutModel> models = groups.get(k);
		if (models == null) {
			models = new HashMap<String, ShortcutModel>();
			groups.put(k, models);
		}
		return models;
	}

	/**
	 * Unlocks a group taken with acquireShortcuts. isActive tells whether the group's content is
	 * valid to show.
	 */
	public void releaseShortcuts(String userAlias, String group, boolean isActive) {
		try {
			String k = key(userAlias, group);
			activeGroups.put(k, Boolean.valueOf(isActive));
			HashMap<String, ShortcutModel> models = groups.get(k);
			Log.logInfo(TAG, "shortcuts of " + k + ": " + (models == null ? 0 : models.size()) + ", active=" + isActive);
		} finally {
			lock.unlock();
		}
		Launcher launcher = LauncherHelper.getInstance().getLauncher();
		if (launcher != null) {
			launcher.runOnUiThread(new LauncherRebindRunnable(launcher));
		}
	}

	/**
	 * Copies the shortcuts of an active group.
	 */
	public List<ShortcutModel> getShortcuts(String userAlias, String group) {
		List<ShortcutModel> result = new ArrayList<ShortcutModel>();
		lock.lock();
		try {
			String k = key(userAlias, group);
			HashMap<String, ShortcutModel> models = groups.get(k);
			if (models != null && Boolean.TRUE.equals(activeGroups.get(k))) {
				result.addAll(models.values());
			}
		} finally {
			lock.unlock();
		}
		return result;
	}

	/**
	 * Hands a tapped shortcut to the handlers until one launches it.
	 */
	public boolean launch(Activity activity, ShortcutModel model, Rect bounds) {
		List<ShortcutLaunchHandler> handlers;
		synchronized (launchHandlers) {
			handlers = new ArrayList<ShortcutLaunchHandler>(launchHandlers);
		}
		for (ShortcutLaunchHandler handler : handlers) {
			if (handler.launchItem(activity, model, bounds)) {
				return true;
			}
		}
		Log.logWarn(TAG, "no handler launched " + model.type + "/" + model.id);
		return false;
	}
}
