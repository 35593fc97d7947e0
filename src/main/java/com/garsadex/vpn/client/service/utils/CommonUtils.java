/*
 * Static helpers used across the client: locale checks, process restarts, version parsing and
 * comparison, string and byte encryption through HexUtils, quiet stream closing, URL
 * normalization, number parsing with defaults and MD5 hex digests. The locale snapshot in
 * language, country and localeChanged is state shared between calls, read and updated by
 * checkLocaleChanged. Several helpers end the process with System.exit, so code after a call to
 * them never runs.
 */
package com.garsadex.vpn.client.service.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.model.svpn.LoginState;
import com.garsadex.vpn.client.phone.EntryActivity;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.util.crypto.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 通用工具类
 */
public class CommonUtils {
	/**
	 * Language and country seen by the previous checkLocaleChanged call; both are null until the
	 * first call.
	 */
	private static String language = null; // 当前界面语言
	private static String country = null; // 国家类型
	/**
	 * A sticky flag: once a change is detected it stays true for the life of the process, so every
	 * later checkLocaleChanged call returns true.
	 */
	private static boolean localeChanged = false;
	private static boolean localeChecked = false;

	/**
	 * Uppercase digits, so toHexString and md5Hex emit A-F rather than a-f.
	 */
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * 判断系统当前是否为中文
	 * <p/>
	 * 判断系统环境，中文版则返回true，其他版本返回false
	 *
	 * @return 是否为中文版
	 */
	public static boolean isChinese() {
		// Only the exact zh plus CN pair counts; zh with TW, or zh with no country, returns false.
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		if (language.equals(Locale.CHINA.getLanguage())
				&& country.equals(Locale.CHINA.getCountry())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 本方法用来获取界面当前的语言或者地域是否发生了变化。
	 * 检查后会更新language和country保存最新的这两个值。
	 */
	public static boolean checkLocaleChanged() {

		// The first call only records the current locale and returns false, because both stored
		// values are still null. Example: a call that sees zh_CN, then one that sees en_US,
		// returns true, and every call after that also returns true.
		boolean changed = false;
		String l = Locale.getDefault().getLanguage();
		String c = Locale.getDefault().getCountry();

		if (localeChanged) {
			changed = true;
		} else { // no changed
			if (language != null && !language.equals(l)
					|| country != null && !country.equals(c)) {
				localeChanged = true;
				changed = true;
			}
		}
		language = l;
		country = c;

		return changed;
	}

	/**
	 * 启动另一个activity，同时结束当前进程
	 */
	public static void startActivityAndExit(Context context,
	                                        Class<?> clazz) {
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of clazz in the task and finishes
		// the activities above it.
		Intent intentv = new Intent(context, clazz);
		intentv.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intentv);

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.finish();
		}
		// Ends the whole process right after the start request, so nothing after a call to this
		// method runs.
		System.exit(0);
	}

	/**
	 * 判断当前系统的连接状态是否为未连接状态
	 */
	public static boolean isVpnStateNone() {
		LoginState state = AWorkAppState.getInstance().getSvpnSession().getConnectState();
		return (LoginState.NONE == state);
	}

	/**
	 * Launches EntryActivity as the launcher entry in a new or reset task, finishes the caller,
	 * then exits the process the same way startActivityAndExit does.
	 */
	public static void restartToEntry(Context context) {
		Intent mStartActivity = new Intent(Intent.ACTION_MAIN);
		mStartActivity.addCategory(Intent.CATEGORY_LAUNCHER);
		mStartActivity.setClass(context, EntryActivity.class);
		mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mStartActivity);
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		System.exit(0);
	}

	/**
	 * True for large and xlarge screens: after masking out the other screenLayout flags, the size
	 * bits are compared as numbers.
	 */
	public static boolean isTablet() {
		int screenLayout = SFApplication.getContext().getResources().getConfiguration().screenLayout;
		return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Joins every decimal digit in the string and ignores all other characters, then negates the
	 * result when the first character is '-'. Examples: "1.2.3" gives 123, "-v2.0" gives -20, and
	 * null or no digits gives 0. Long digit runs overflow int without warning.
	 */
	public static int parseDigits(String versionStr) {
		int n = 0;
		if (null == versionStr) {
			return n;
		}
		char[] temp = versionStr.toCharArray();
		for (int i = 0; i < temp.length; i++) {
			if ((temp[i] >= '0') && (temp[i] <= '9')) {
				n = n * 10 + temp[i] - '0';
			}
		}

		if (temp.length > 0 && '-' == temp[0]) {
			n = -n;
		}

		return n;

	}

	/**
	 * 比较版本号
	 *
	 * @return 大于0，版本1比版本2高；等于0，版本1与版本2相等；小于0，版本1比版本2低。
	 * @throws Exception 版本号不是四段时抛出
	 */
	private static int compareVersion(String version1, String version2) throws Exception {
		// 注意此处为正则匹配，不能用"."；
		String[] versionArr1 = version1.split("\\.");
		String[] versionArr2 = version2.split("\\.");
		// Both versions must have exactly four dot-separated parts, and each part must parse as an
		// int, or parseInt throws.
		if (versionArr1 == null || versionArr1.length != 4 || versionArr2 == null || versionArr2.length != 4) {
			throw new Exception("unsuport version!");
		}
		int idx = 0;
		int minLength = Math.min(versionArr1.length, versionArr2.length);
		int diff = 0;
		while (idx < minLength) {
			diff = Integer.parseInt(versionArr1[idx]) - Integer.parseInt(versionArr2[idx]);//版本号的各个段按照数字大小对比
			if (diff != 0) {
				break;
			}
			idx++;
		}
		return diff;
	}

	public static int versionToCode(String versionName) {
		int versionCode = 0;
		try {
			if (compareVersion(versionName, "7.2.0.5") >= 0) {
				versionCode = 24;
			} else if (compareVersion(versionName, "7.2.0.4") >= 0) {
				versionCode = 23;
			} else if (compareVersion(versionName, "7.2.0.3") >= 0) {
				versionCode = 22;
			} else if (compareVersion(versionName, "7.2.0.2") >= 0) {
				versionCode = 21;
			} else if (compareVersion(versionName, "7.2.0.1") >= 0) {
				versionCode = 20;
			} else if (compareVersion(versionName, "7.2.0.0") >= 0) {
				versionCode = 19;
			} else if (compareVersion(versionName, "6.9.4.5") >= 0) {
				versionCode = 17;
			} else if (compareVersion(versionName, "6.9.4.3") >= 0) {
				versionCode = 16;
			} else if (compareVersion(versionName, "6.8.4.3") >= 0) {
				versionCode = 15;
			} else if (compareVersion(versionName, "6.6.4.1") >= 0) {
				versionCode = 14;
			} else if (compareVersion(versionName, "6.6.3.0") >= 0) {
				versionCode = 13;
			} else if (compareVersion(versionName, "6.3.3.100") >= 0) {
				versionCode = 12;
			} else if (compareVersion(versionName, "6.3.3.0") >= 0) {
				versionCode = 11;
			} else if (compareVersion(versionName, "6.3.2.1") >= 0) {
				versionCode = 10;
			} else if (compareVersion(versionName, "6.2.2.0") >= 0) {
				versionCode = 9;
			} else if (compareVersion(versionName, "6.0.2.0") >= 0) {
				versionCode = 8;
			} else if (compareVersion(versionName, "6.0.1.0") >= 0) {
				versionCode = 7;
			} else if (compareVersion(versionName, "6.0.0.0") >= 0) {
				versionCode = 6;
			} else if (compareVersion(versionName, "5.8.0.0") >= 0) {
				versionCode = 5;
			} else if (compareVersion(versionName, "5.6.0.0") >= 0) {
				versionCode = 4;
			} else if (compareVersion(versionName, "5.5.0.0") >= 0) {
				versionCode = 3;
			} else if (compareVersion(versionName, "5.3.0.0") >= 0) {
				versionCode = 2;
			} else if (compareVersion(versionName, "5.2.1.0") >= 0) {
				versionCode = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * 加密传来的字符串
	 *
	 * @param inputData 需要加密的数据
	 * @return 加密后的字符串
	 */
	public static String encryptString(String inputData) {
		// Returns "" for null input or when encryption throws. Otherwise the input's bytes, in the
		// platform default charset, go through HexUtils.encrypt with a fixed key and the result is
		// hex-encoded. decryptString reverses these steps with the same key.
		String output = "";
		if (inputData == null) {
			return output;
		}
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(
					inputData.getBytes());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			String key = "PLACEHOLDER_SECRET_KEY";
			HexUtils crypter = new HexUtils(key);
			crypter.encrypt(in, out);
			byte[] outbyte = out.toByteArray();
			output = HexUtils.encode(outbyte);
		} catch (Exception e) {
			Log.logErrorThrowable("Common", "encrypt fail", e);
		}
		return output;
	}

	/**
	 * 解密传来的字符串
	 *
	 * @param inputData 需要解密的数据
	 * @return 解密后的字符串
	 */
	public static String decryptString(String inputData) {
		// Hex-decodes the input, decrypts it with the same fixed key as encryptString, and builds
		// the string in the default charset. Any exception is logged and gives "".
		String output = "";
		try {
			String key = "PLACEHOLDER_SECRET_KEY";
			HexUtils bDecrypter = new HexUtils(key);
			byte[] inputDatabyte = HexUtils.decode(inputData);
			ByteArrayInputStream inb = new ByteArrayInputStream(inputDatabyte);
			ByteArrayOutputStream outb = new ByteArrayOutputStream();
			bDecrypter.decrypt(inb, outb);
			output = outb.toString();
		} catch (Exception e) {
			Log.logErrorThrowable("Common", "decrypt fail", e);
		}
		return output;
	}

	/**
	 * 加密字符串
	 *
	 * @param inputData 需要加密的数据
	 * @param key       加密密钥
	 * @return 返回加密后的数据
	 */
	public static byte[] encryptBytes(String inputData, String key) {
		// Null or empty data or key returns a zero-length array at once. The same empty array
		// comes back when encryption throws, so callers cannot tell the two cases apart.
		byte[] bytes = new byte[0];
		if (TextUtils.isEmpty(inputData) || TextUtils.isEmpty(key)) {
			return bytes;
		}
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(
					inputData.getBytes());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			HexUtils crypter = new HexUtils(key);
			crypter.encrypt(in, out);
			bytes = out.toByteArray();
		} catch (Exception e) {
			Log.logErrorThrowable("Common", "encrypt fail", e);
		}
		return bytes;
	}

	/**
	 * Unlike encryptBytes, there is no empty check here; any exception is logged and gives "".
	 */
	public static String decryptBytes(byte[] inputData, String key) {
		String output = "";
		try {
			HexUtils decrypter = new HexUtils(key);
			ByteArrayInputStream in = new ByteArrayInputStream(inputData);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			decrypter.decrypt(in, out);
			output = out.toString();
		} catch (Exception e) {
			Log.logErrorThrowable("Common", "decrypt fail", e);
		}
		return output;
	}

	/**
	 * 关闭IO流
	 *
	 * @param closeable Closeable
	 */
	public static void closeQuietly(Closeable closeable) {
		// Catches every Exception, not just IOException, so a failing close never reaches the
		// caller.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Java picks this overload over the Closeable one for InputStream arguments. It swallows only
	 * IOException, so a runtime exception from close still propagates.
	 */
	public static void closeQuietly(InputStream inputStream) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException ioException) {
			}
		}
	}

	/**
	 * 去掉地址中的路径，只保留协议、主机和端口
	 */
	public static String getUrlWithoutPath(String url) {
		String portal_url = url;

		if (!TextUtils.isEmpty(portal_url)) {
			portal_url = portal_url.trim().toLowerCase(Locale.ENGLISH);
			// 如果不以http://或者https://开头，默认补齐https://
			if (!portal_url.startsWith("http://") && !portal_url.startsWith("https://")) {
				portal_url = "https://" + portal_url;
			}
			try {
				URL urlTemp = new URL(portal_url);
				String protocol = urlTemp.getProtocol(); // 获取协议
				String host = urlTemp.getHost(); // 获取主机地址
				int port = urlTemp.getPort(); // 获取端口号，如果url中没有端口号，默认返回-1
				if (port < 0) {
					port = urlTemp.getDefaultPort(); // 若url中没有端口号，则按协议补齐默认端口号
				}
				portal_url = protocol + "://" + host + ":" + port;
			} catch (MalformedURLException e) {
				Log.logErrorThrowable("Common", "getUrlWithoutPath failed, url=" + portal_url, e);
			}
		}
		return portal_url;
	}

	/**
	 * 比较2个有分级意味的字符串，小于0代表v1低于v2，大于0代表v1高于v2，等于0代表v1和v2的版本一致
	 *
	 * @param v1 字符串1
	 * @param v2 字符串2
	 */
	public static int compareVersionStrings(String v1, String v2) {
		// Two nulls or equal strings return 0 early; a single null throws NullPointerException at
		// split.
		if (TextUtils.equals(v1, v2)) {
			return 0;
		}
		String[] v1a = v1.split("\\.");
		String[] v2a = v2.split("\\.");
		int length = v2a.length;
		if (length > v1a.length) {
			length = v1a.length;
		}
		for (int i = 0; i < length; i++) {
			int v1i = Integer.parseInt(v1a[i]);
			int v2i = Integer.parseInt(v2a[i]);
			if (v1i != v2i) {
				return v1i < v2i ? -1 : 1;
			}
		}
		// With all shared parts equal, the longer string counts as the higher version: "1.2"
		// against "1.2.0" gives -1. Only -1, 0 or 1 is returned, and a non-numeric part throws
		// NumberFormatException.
		int diff = v1a.length - v2a.length;
		return diff < 0 ? -1 : (diff == 0 ? 0 : 1);
	}

	/**
	 * 返回整型的字符串表示形式
	 *
	 * @param value        字符串表示形式
	 * @param defaultValue 默认整型值
	 */
	public static int parseIntOrDefault(String value, int defaultValue) {
		// Null, empty or non-integer text, including values out of int range or with surrounding
		// spaces, yields defaultValue.
		int intValue = defaultValue;
		if (!TextUtils.isEmpty(value)) {
			try {
				intValue = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				// 非整型字符串
			}
		}
		return intValue;
	}

	/**
	 * 返回长整型的字符串表示形式
	 *
	 * @param value        字符串表示形式
	 * @param defaultValue 默认长整型值
	 */
	public static long parseLongOrDefault(String value, long defaultValue) {
		// Same rules as parseIntOrDefault, over the long range.
		long longValue = defaultValue;
		if (!TextUtils.isEmpty(value)) {
			try {
				longValue = Long.parseLong(value);
			} catch (NumberFormatException e) {
				// 非长整型字符串
			}
		}
		return longValue;
	}

	@Nullable
	public static String md5Hex(@NonNull byte[] data) {
		try {
			// Returns 32 uppercase hex characters, or null if the MD5 algorithm is unavailable.
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(data);
			return toHexString(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			Log.logErrorThrowable("Common", "WTF, no md5 algorithm", e);
		}

		return null;
	}

	@NonNull
	public static String toHexString(@NonNull byte[] data) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			byte b = data[i];
			// 取高四位
			int high = (b >> 4) & 0xf;
			sb.append(HEX_DIGITS[high]);
			// 取低四位
			int low = b & 0xf;
			sb.append(HEX_DIGITS[low]);
		}
		return sb.toString();
	}

	public static void killProcess(int exitCode) {
		// Logs the pid with a new Throwable so the warning carries the caller's stack trace, then
		// exits with the given code.
		final int pid = android.os.Process.myPid();
		final String msg = String.format(Locale.getDefault(), "Stop running process[%d]", pid);
		Log.logWarnThrowable("Common", msg, new Throwable());
		System.exit(exitCode);
	}
}
