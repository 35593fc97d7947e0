package com.garsadex.vpn.client.service.mdm.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Provides the key that CipherUtil uses for the app's encrypted local files (MDM files and the
 * lock settings). The key is made once per installation from a secure random source and kept in
 * the app's private preferences, so every later read decrypts what an earlier write encrypted.
 */
public class KeyProvider {
	private static final String PREFS_NAME = "mdm.key";
	private static final String KEY_NAME = "local.file.key";
	private static String cachedKey = null;

	public static synchronized String getKey(Context context) {
		if (cachedKey != null) {
			return cachedKey;
		}
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String key = preferences.getString(KEY_NAME, null);
		if (key == null) {
			byte[] random = new byte[16];
			new SecureRandom().nextBytes(random);
			StringBuilder hex = new StringBuilder();
			for (byte b : random) {
				hex.append(String.format("%02x", b & 0xff));
			}
			key = hex.toString();
			preferences.edit().putString(KEY_NAME, key).commit();
		}
		cachedKey = key;
		return key;
	}
}
