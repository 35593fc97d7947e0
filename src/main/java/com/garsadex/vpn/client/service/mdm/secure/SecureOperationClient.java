package com.garsadex.vpn.client.service.mdm.secure;

import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Asks a secure (wrapped) app to wipe its own data.
 */
public final class SecureOperationClient {
	/** Broadcast action that the secure apps receive. */
	public static final String ACTION_CLEAR_SECURE_DATA = "com.garsadex.action.ACTION_CLEAR_SECURE_DATA";

	private SecureOperationClient() {
	}

	public static void clearSecureData(Context context, String packageName) {
		Log.logInfo("SecureOperationClient", "clear secure data of " + packageName);
		Intent intent = new Intent(ACTION_CLEAR_SECURE_DATA);
		intent.setPackage(packageName);
		context.sendBroadcast(intent);
	}
}
