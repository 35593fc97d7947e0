package com.garsadex.vpn.client.launcher;

import android.app.Activity;
import android.graphics.Rect;

/**
 * Opens a shortcut that a module put on the home screen through ShortcutManager. A handler returns
 * true when it launched the item.
 */
public interface ShortcutLaunchHandler {
	boolean launchItem(Activity activity, ShortcutModel model, Rect bounds);
}
