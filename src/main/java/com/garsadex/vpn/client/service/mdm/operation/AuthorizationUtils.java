package com.garsadex.vpn.client.service.mdm.operation;

import android.content.Context;

/**
 * Stores the time frames in which an approved authorization lifts a block (GPS, OUTGOINGCALL,
 * SMS, NETWORK).
 */
public class AuthorizationUtils {
	private final MdmDbHelper dbHelper;

	public AuthorizationUtils(Context context) {
		this.dbHelper = new MdmDbHelper(context);
	}

	public long setAuthorization(long begin, long end, String type) {
		return MdmDatabase.insertAuthorizationTimeFrame(dbHelper.getWritableDatabase(), begin, end, type);
	}
}
