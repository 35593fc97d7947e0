package com.garsadex.vpn.client.launcher;

import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * The home screen shown after login: the items of the launcher database in a grid, on top of the
 * session handling of LauncherBaseActivity.
 */
public class Launcher extends LauncherBaseActivity {
	private static final String TAG = "Launcher";

	private LauncherModel model;
	private LauncherItemAdapter adapter;
	private LauncherItemObserver observer;
	private boolean paused = true;

	/**
	 * A login through aWork (another app asking for the secure workspace) shows the secure
	 * workspace.
	 */
	public static void onAWorkLogin() {
		Log.logInfo(TAG, "aWork login, switch to the secure workspace");
		LauncherHelper.getInstance().getLauncherModel().setCurrentLauncher(LauncherModel.LAUNCHER_SECURE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);

		LauncherHelper helper = LauncherHelper.getInstance();
		helper.setLauncher(this);
		model = helper.getLauncherModel();
		model.register();

		GridView workspace = (GridView) findViewById(R.id.launcher_workspace);
		workspace.setNumColumns((int) model.getDeviceProfile().numColumns);
		adapter = new LauncherItemAdapter(this);
		workspace.setAdapter(adapter);
		workspace.setOnItemClickListener(new LauncherItemClickListener(this));

		observer = new LauncherItemObserver(this, new Handler());
		getContentResolver().registerContentObserver(LauncherProvider.CONTENT_URI, true, observer);

		bindItems();
		model.onLauncherCreated();
	}

	/**
	 * Reads the items from the launcher database and shows them.
	 */
	void bindItems() {
		java.util.List<LauncherItem> items = model.loadItems();
		// The app store's shortcuts of the logged-in user follow the database items.
		for (ShortcutModel shortcut : ShortcutManager.getInstance().getShortcuts(
				LauncherAccount.getInstance().getUserAlias(), "appstore")) {
			LauncherItem item = new LauncherItem();
			item.title = shortcut.title;
			if (shortcut.icon != null) {
				item.icon = new android.graphics.drawable.BitmapDrawable(getResources(), shortcut.icon);
			}
			item.shortcut = shortcut;
			items.add(item);
		}
		adapter.setItems(items);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		bindItems();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		if (LauncherHelper.getInstance().getLauncher() == this) {
			LauncherHelper.getInstance().setLauncher(null);
			model.onLauncherDestroyed();
		}
		super.onDestroy();
	}

	public boolean isPaused() {
		return paused;
	}
}
