package com.garsadex.vpn.client.launcher;

import android.graphics.drawable.Drawable;

/**
 * One home screen item as read from the favorites table.
 */
class LauncherItem {
	long id;
	String title;
	/** Intent in Intent.toUri form. */
	String intent;
	Drawable icon;
	int screen;
	int cellX;
	int cellY;
	/** Set for a module shortcut (ShortcutManager); such items have no intent. */
	ShortcutModel shortcut;
}
