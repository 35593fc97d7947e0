package com.garsadex.vpn.client.awork;

import com.garsadex.vpn.client.awork.std.R;

/**
 * Attribute sets of the launcher's default workspace XML. The launcher database helper reads the
 * values by index, so each array keeps the order of res/values/attrs.xml, which is also the
 * ascending id order that obtainStyledAttributes needs.
 */
public final class AWorkAttrs {
	/** index 0: workspace */
	public static final int[] Include = { R.attr.includeWorkspace };

	/**
	 * 0 className, 1 packageName, 2 container, 3 screen, 4 x, 5 y, 6 spanX, 7 spanY, 8 icon,
	 * 9 title, 10 uri, 11 movable, 12 deletable, 13 presetItemId
	 */
	public static final int[] Favorite = {
			R.attr.itemClassName, R.attr.itemPackageName, R.attr.itemContainer, R.attr.itemScreen,
			R.attr.itemX, R.attr.itemY, R.attr.itemSpanX, R.attr.itemSpanY, R.attr.itemIcon,
			R.attr.itemTitle, R.attr.itemUri, R.attr.itemMovable, R.attr.itemDeletable,
			R.attr.itemPresetId };

	/** 0 key, 1 value */
	public static final int[] Extra = { R.attr.extraKey, R.attr.extraValue };

	/** 0 max, 1 animate, 2 showPercent, 3 cyclic, 4 loopInterval, 5 loopStep (phone.ProgressView) */
	public static final int[] ProgressView = {
			R.attr.progressMax, R.attr.progressAnimate, R.attr.progressShowPercent, R.attr.progressCyclic,
			R.attr.progressLoopInterval, R.attr.progressLoopStep };

	private AWorkAttrs() {
	}
}
