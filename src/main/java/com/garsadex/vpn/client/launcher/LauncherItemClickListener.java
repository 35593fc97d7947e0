package com.garsadex.vpn.client.launcher;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.net.URISyntaxException;

/**
 * Opens the screen of a tapped home screen item.
 */
class LauncherItemClickListener implements AdapterView.OnItemClickListener {
	final Launcher launcher;

	LauncherItemClickListener(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LauncherItem item = (LauncherItem) parent.getItemAtPosition(position);
		if (item.shortcut != null) {
			android.graphics.Rect bounds = new android.graphics.Rect();
			view.getGlobalVisibleRect(bounds);
			ShortcutManager.getInstance().launch(launcher, item.shortcut, bounds);
			return;
		}
		try {
			Intent intent = Intent.parseUri(item.intent, 0);
			launcher.startActivity(intent);
		} catch (URISyntaxException e) {
			Log.logErrorThrowable("Launcher", "bad item intent: " + item.intent, e);
		} catch (ActivityNotFoundException e) {
			Log.logErrorThrowable("Launcher", "no activity for item: " + item.title, e);
		}
	}
}
