package com.garsadex.vpn.client.service.mdm.operation;

import android.text.TextUtils;
import android.util.Base64;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.settings.CipherUtil;
import com.garsadex.vpn.client.service.mdm.settings.KeyProvider;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stores the offline lock password encrypted (with the app key, as Base64) and reads it back.
 * Decoded values are cached per stored value until clearPassword drops them.
 */
public final class MdmCommandRunner {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Map<String, String> decoded = new Hashtable<String, String>();

	private MdmCommandRunner() {
	}

	public static String encodePassword(String password) {
		if (TextUtils.isEmpty(password)) {
			return "";
		}
		byte[] data = CipherUtil.encrypt(password.getBytes(UTF8), KeyProvider.getKey(SFApplication.getContext()));
		if (data == null) {
			Log.logError("MdmCommandRunner", "encode password fail");
			return "";
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * The plain password of a stored value, or "" when it is empty or cannot be read.
	 */
	public static String decode(String stored) {
		if (TextUtils.isEmpty(stored)) {
			return "";
		}
		String plain = decoded.get(stored);
		if (plain != null) {
			return plain;
		}
		try {
			byte[] data = CipherUtil.decrypt(Base64.decode(stored, Base64.NO_WRAP), KeyProvider.getKey(SFApplication.getContext()));
			plain = data == null ? "" : new String(data, UTF8);
		} catch (IllegalArgumentException e) {
			Log.logErrorThrowable("MdmCommandRunner", "decode password fail", e);
			plain = "";
		}
		decoded.put(stored, plain);
		return plain;
	}

	public static String decrypt(String stored) {
		return decode(stored);
	}

	/**
	 * Drops the cached plain copy of a stored value.
	 */
	public static void clearPassword(String stored) {
		if (stored != null) {
			decoded.remove(stored);
		}
	}
}
