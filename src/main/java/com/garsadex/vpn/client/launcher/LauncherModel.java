package com.garsadex.vpn.client.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.event.session.SessionFlagEvent;
import com.garsadex.vpn.client.event.session.SessionTokenEvent;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the home screen: whether it has been entered and still exists, which workspace
 * (secure or personal) is shown, the lock configuration and the items of the launcher database.
 */
public class LauncherModel {
	private static final String TAG = "LauncherModel";

	/** Token of the secure workspace (workspace type 1, launcher mode 1). */
	public static final String LAUNCHER_SECURE = "launcher.secure";

	/** Token of the personal workspace (workspace type 0, launcher mode 0). */
	public static final String LAUNCHER_PERSONAL = "launcher.personal";

	private final Context context;
	private final DeviceProfile deviceProfile;
	private volatile String currentLauncher = LAUNCHER_SECURE;
	private volatile boolean launcherEntered = false;
	private volatile boolean launcherExists = false;
	private volatile boolean enabled = true;
	private boolean registered = false;

	LauncherModel(Context context) {
		this.context = context.getApplicationContext();
		this.deviceProfile = new DeviceProfile(this.context);
	}

	/**
	 * Launcher mode of a launcher token: 1 for the secure workspace, 0 for the personal one and -1
	 * for none.
	 */
	public static int getLauncherMode(String launcher) {
		if (LAUNCHER_SECURE.equals(launcher)) {
			return 1;
		}
		if (LAUNCHER_PERSONAL.equals(launcher)) {
			return 0;
		}
		return -1;
	}

	/**
	 * Workspace type of a session token: 1 secure, 0 personal, -1 unknown.
	 */
	public static int getWorkspaceType(String token) {
		return getLauncherMode(token);
	}

	/**
	 * Lock mode held in a lock configuration; 1 relocks after the background timeout.
	 */
	public static int getLockMode(int lockConfig) {
		return lockConfig & 0x0F;
	}

	public int getLockConfig() {
		SharedPreferences sp = context.getSharedPreferences(LauncherHelper.getPreferencesName(), Context.MODE_PRIVATE);
		return sp.getInt("launcher.lock_config", 1);
	}

	public String getCurrentLauncher() {
		return currentLauncher;
	}

	/**
	 * The token of the workspace shown now.
	 */
	public String getToken() {
		return currentLauncher;
	}

	/**
	 * Switches the workspace and tells the session's listeners through a SessionTokenEvent.
	 */
	public void setCurrentLauncher(String launcher) {
		if (TextUtils.equals(currentLauncher, launcher)) {
			return;
		}
		currentLauncher = launcher;
		AWorkAppState.getInstance().getSvpnSession().getEventBus().post(new SessionTokenEvent(launcher));
	}

	public DeviceProfile getDeviceProfile() {
		return deviceProfile;
	}

	/**
	 * True while the session is on line, as last told by SessionFlagEvent.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public void onEvent(SessionFlagEvent event) {
		enabled = event.enabled;
	}

	/**
	 * Subscribes to the session's events once the session model exists.
	 */
	synchronized void register() {
		if (!registered) {
			registered = true;
			AWorkAppState.getInstance().getSvpnSession().getEventBus().register(this);
		}
	}

	public boolean isLauncherEntered() {
		return launcherEntered;
	}

	/**
	 * True while a home screen activity exists after the user entered it.
	 */
	public boolean isActive() {
		return launcherEntered && launcherExists;
	}

	/**
	 * True while a home screen activity exists.
	 */
	public boolean exists() {
		return launcherExists;
	}

	void onLauncherCreated() {
		launcherEntered = true;
		launcherExists = true;
		AWorkAppState.getInstance().getSvpnSession().getEventBus().post(new SessionTokenEvent(currentLauncher));
	}

	void onLauncherDestroyed() {
		launcherExists = false;
	}

	/**
	 * Cleared at logout, so the next login enters the launcher afresh.
	 */
	public void reset() {
		launcherEntered = false;
	}

	/**
	 * Reads the home screen items of the database in screen and cell order.
	 */
	List<LauncherItem> loadItems() {
		List<LauncherItem> items = new ArrayList<LauncherItem>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(LauncherProvider.CONTENT_URI,
					new String[] { "_id", "title", "intent", "iconPackage", "iconResource", "screen", "cellX", "cellY" },
					"itemType IN (0, 1)", null, "screen, cellY, cellX");
			if (c == null) {
				Log.logError(TAG, "launcher provider returned no cursor");
				return items;
			}
			Resources res = context.getResources();
			while (c.moveToNext()) {
				LauncherItem item = new LauncherItem();
				item.id = c.getLong(0);
				item.title = c.getString(1);
				item.intent = c.getString(2);
				String iconResource = c.getString(4);
				if (!TextUtils.isEmpty(iconResource)) {
					int iconId = res.getIdentifier(iconResource, null, null);
					if (iconId != 0) {
						item.icon = res.getDrawable(iconId);
					}
				}
				item.screen = c.getInt(5);
				item.cellX = c.getInt(6);
				item.cellY = c.getInt(7);
				items.add(item);
			}
		} catch (RuntimeException e) {
			Log.logErrorThrowable(TAG, "load launcher items failed", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		Log.logInfo(TAG, "launcher items: " + items.size());
		return items;
	}
}
