package com.garsadex.vpn.client.service.mdm;

import android.content.Context;

/**
 * Looks up the app's resources by name.
 */
public final class MdmResourceUtil {
	private MdmResourceUtil() {
	}

	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
