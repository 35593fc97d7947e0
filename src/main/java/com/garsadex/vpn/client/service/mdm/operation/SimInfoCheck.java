package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Compares the SIM cards in the device (ICCIDs of the active subscriptions) with the ones saved
 * when the device was registered (pref key.String.SIM_ICCIDS, comma separated).
 */
public class SimInfoCheck {
	private static final String KEY_SAVED_ICCIDS = "key.String.SIM_ICCIDS";
	private final Context context;
	private List<String> savedIccIds;

	public SimInfoCheck(Context context) {
		this.context = context.getApplicationContext();
		reload();
	}

	/**
	 * Reads the saved ICCIDs again, after the registration saved new ones.
	 */
	public void reload() {
		String saved = EMMPrefs.getStringOrNull(context, KEY_SAVED_ICCIDS);
		if (TextUtils.isEmpty(saved)) {
			savedIccIds = null;
		} else {
			savedIccIds = new ArrayList<String>(Arrays.asList(saved.split(",")));
		}
	}

	public List<String> getSavedIccIds() {
		return savedIccIds;
	}

	/**
	 * ICCIDs of the SIM cards in the device; null when they cannot be read.
	 */
	public List<String> getSimIccIds(Context context) {
		try {
			SubscriptionManager manager = (SubscriptionManager) context
					.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			if (manager == null) {
				return null;
			}
			List<String> iccIds = new ArrayList<String>();
			List<SubscriptionInfo> infos = manager.getActiveSubscriptionInfoList();
			if (infos != null) {
				for (SubscriptionInfo info : infos) {
					if (!TextUtils.isEmpty(info.getIccId())) {
						iccIds.add(info.getIccId());
					}
				}
			}
			return iccIds;
		} catch (SecurityException e) {
			Log.logErrorThrowable("SIMChangeReciver", "read sim info fail", e);
			return null;
		}
	}

	/**
	 * Saves the SIM cards now in the device when none are saved yet. Returns true when it saved.
	 */
	public boolean saveIccIdsIfNeeded() {
		if (savedIccIds != null && !savedIccIds.isEmpty()) {
			return false;
		}
		List<String> current = getSimIccIds(context);
		if (current == null || current.isEmpty()) {
			return false;
		}
		EMMPrefs.putString(context, KEY_SAVED_ICCIDS, TextUtils.join(",", current));
		savedIccIds = current;
		return true;
	}

	/**
	 * True when a SIM card in the device is not among the saved ones. With nothing saved no SIM
	 * counts as changed.
	 */
	public boolean checkSimModified2() {
		List<String> current = getSimIccIds(context);
		if (current == null || savedIccIds == null) {
			return false;
		}
		for (String iccId : current) {
			if (!savedIccIds.contains(iccId)) {
				Log.logError("SIMChangeReciver", "sim, found a sim card not registered");
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the device holds no more SIM cards than maxCount.
	 */
	public boolean hasFewerSims(int maxCount) {
		List<String> current = getSimIccIds(context);
		return current == null || current.size() <= maxCount;
	}
}
