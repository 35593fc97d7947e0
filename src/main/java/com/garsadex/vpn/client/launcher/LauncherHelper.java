package com.garsadex.vpn.client.launcher;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Process-wide holder of the launcher model and of the home screen activity that is alive.
 * SFApplication calls init in the main process.
 */
public class LauncherHelper {
	private static final String PREFERENCES_NAME = "com.garsadex.vpn.client.launcher.prefs";

	private static volatile LauncherHelper instance;

	private final Context context;
	private final LauncherModel model;
	private WeakReference<Launcher> launcher = new WeakReference<Launcher>(null);

	private LauncherHelper(Context context) {
		this.context = context.getApplicationContext();
		this.model = new LauncherModel(this.context);
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new LauncherHelper(context);
		}
	}

	/**
	 * Returns the helper, creating it from the application context if init has not run.
	 */
	public static LauncherHelper getInstance() {
		if (instance == null) {
			init(com.garsadex.vpn.client.service.manager.SFApplication.getContext());
		}
		return instance;
	}

	/**
	 * Returns the helper, or null before init.
	 */
	public static LauncherHelper peekInstance() {
		return instance;
	}

	public static String getPreferencesName() {
		return PREFERENCES_NAME;
	}

	public LauncherModel getLauncherModel() {
		return model;
	}

	public LauncherModel getModel() {
		return model;
	}

	public Launcher getLauncher() {
		return launcher.get();
	}

	void setLauncher(Launcher launcher) {
		this.launcher = new WeakReference<Launcher>(launcher);
	}

	Context getContext() {
		return context;
	}
}
