package com.garsadex.vpn.client.service.mdm.operation;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Whether the audit policy (key.audit.ENABLE) covers sms records.
 */
public class SmsAuditPolicy {
	private static final SmsAuditPolicy instance = new SmsAuditPolicy();

	private SmsAuditPolicy() {
	}

	public static SmsAuditPolicy getInstance() {
		return instance;
	}

	/**
	 * Returns whether the audit is on; with report set, the answer is also logged as reported.
	 */
	public boolean queryAndReport(boolean report) {
		boolean enabled = EMMPrefs.getBoolean2(SFApplication.getContext(), "key.audit.ENABLE", false);
		if (report) {
			Log.logInfo("SmsAuditPolicy", "audit enabled:" + enabled);
		}
		return enabled;
	}
}
