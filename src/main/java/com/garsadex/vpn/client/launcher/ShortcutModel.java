package com.garsadex.vpn.client.launcher;

import android.graphics.Bitmap;

/**
 * One home screen shortcut of a module: type names the module ("appstore"), id the item within
 * it, mark a badge text such as "0" for an icon still loading.
 */
public class ShortcutModel {
	public final String type;
	public final String id;
	public final String title;
	public final Bitmap icon;
	public final String mark;

	public ShortcutModel(String type, String id, String title, Bitmap icon, String mark) {
		this.type = type;
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.mark = mark;
	}
}
