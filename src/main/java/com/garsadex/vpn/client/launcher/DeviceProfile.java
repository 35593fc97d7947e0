package com.garsadex.vpn.client.launcher;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Grid size of the home screen, worked out from the display width.
 */
public class DeviceProfile {
	/** Width of one cell in dp. */
	private static final int CELL_WIDTH_DP = 80;

	public float numColumns;
	public float numRows;

	DeviceProfile(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float widthDp = dm.widthPixels / dm.density;
		float heightDp = dm.heightPixels / dm.density;
		numColumns = Math.max(4, (int) (widthDp / CELL_WIDTH_DP));
		numRows = Math.max(4, (int) (heightDp / (CELL_WIDTH_DP + 20)));
	}
}
