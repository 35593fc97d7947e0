/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview): one button of a row's menu,
 * with its background colour, icon and width.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {
	private final Context context;
	private int backgroundColorRes;
	private int iconRes;
	private int width;
	private String title;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public void setBackground(int colorRes) {
		this.backgroundColorRes = colorRes;
	}

	public void setIcon(int drawableRes) {
		this.iconRes = drawableRes;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBackground() {
		return backgroundColorRes;
	}

	public int getIcon() {
		return iconRes;
	}

	public int getWidth() {
		return width;
	}

	/** The item's word: its title, else the name of its icon without the "ic_" and "swipe_" parts. */
	public String getTitle() {
		if (title != null || iconRes == 0) {
			return title;
		}
		String name = context.getResources().getResourceEntryName(iconRes);
		return name.replace("ic_", "").replace("swipe_", "").replace('_', ' ');
	}
}
