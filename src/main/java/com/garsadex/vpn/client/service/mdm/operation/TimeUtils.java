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

	/**
	 * Whether millis lies in the time plan, read in the zone that is minOffsetToGMT minutes from
	 * GMT. A plan is a list of periods separated by ';', each "days|HH:mm-HH:mm" with days as
	 * comma-separated day numbers 1 (Monday) to 7 (Sunday), or only "HH:mm-HH:mm" for every day.
	 * A period whose end is before its start runs over midnight. An empty plan gives false.
	 */
	public static boolean isWithinTimePlan(String plan, long millis, long minOffsetToGMT) {
		if (plan == null || plan.trim().isEmpty()) {
			return false;
		}
		TimeZone zone = TimeZone.getTimeZone("GMT");
		zone.setRawOffset((int) (minOffsetToGMT * 60 * 1000));
		java.util.Calendar calendar = java.util.Calendar.getInstance(zone, Locale.US);
		calendar.setTimeInMillis(millis);
		// Calendar counts Sunday as 1; the plan counts Monday as 1.
		int day = (calendar.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		int minute = calendar.get(java.util.Calendar.HOUR_OF_DAY) * 60 + calendar.get(java.util.Calendar.MINUTE);
		for (String period : plan.split(";")) {
			try {
				String range = period.trim();
				String days = null;
				int bar = range.indexOf('|');
				if (bar >= 0) {
					days = range.substring(0, bar);
					range = range.substring(bar + 1);
				}
				String[] bounds = range.split("-");
				int start = parseMinutes(bounds[0]);
				int end = parseMinutes(bounds[1]);
				boolean inRange = start <= end ? (minute >= start && minute < end) : (minute >= start || minute < end);
				// Past midnight the period belongs to the day it started on.
				int startDay = (start > end && minute < end) ? (day + 5) % 7 + 1 : day;
				if (inRange && (days == null || containsDay(days, startDay))) {
					return true;
				}
			} catch (RuntimeException e) {
				com.garsadex.vpn.client.service.utils.logger.Log.logError("TimeUtils", "bad time plan period:" + period);
			}
		}
		return false;
	}

	private static int parseMinutes(String time) {
		String[] parts = time.trim().split(":");
		return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
	}

	private static boolean containsDay(String days, int day) {
		for (String item : days.split(",")) {
			if (!item.trim().isEmpty() && Integer.parseInt(item.trim()) == day) {
				return true;
			}
		}
		return false;
	}
}
