package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Context;
import android.os.SystemClock;

import com.garsadex.vpn.client.service.utils.EMMPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server time as last reported by the MDM server (MdmOperation.handleServerTime) and its
 * formatting.
 */
public final class TimeUtils {
	private TimeUtils() {
	}

	/**
	 * The server time now: the reported server time plus the time elapsed since it was reported.
	 * Falls back to the device clock when the server never reported one, or after a reboot.
	 */
	public static long getServerTime(Context context) {
		long serverTime = EMMPrefs.getLong2(context, "key.long.SERVER_TIME", 0L);
		long millisAfterBoot = EMMPrefs.getLong2(context, "key.long.MILLIS_AFTER_BOOT", 0L);
		long now = SystemClock.elapsedRealtime();
		if (serverTime <= 0 || millisAfterBoot <= 0 || now < millisAfterBoot) {
			return System.currentTimeMillis();
		}
		return serverTime + (now - millisAfterBoot);
	}

	/**
	 * Formats as yyyy-MM-dd HH:mm:ss in the device's time zone.
	 */
	public static String formatDateTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	/**
	 * Formats in the zone that is minOffsetToGMT minutes from GMT.
	 */
	public static String formatDateTimeWithOffset(long millis, long minOffsetToGMT) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		TimeZone zone = TimeZone.getTimeZone("GMT");
		zone.setRawOffset((int) (minOffsetToGMT * 60 * 1000));
		format.setTimeZone(zone);
		return format.format(new Date(millis));
	}
}
