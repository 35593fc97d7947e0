package com.garsadex.vpn.client.service.mdm.operation;

import android.net.Uri;

/**
 * Content URI of the telephony provider's SIM table, watched for SIM changes.
 */
final class SimInfoUris {
	static final Uri SIM_INFO_URI = Uri.parse("content://telephony/siminfo");

	private SimInfoUris() {
	}
}
