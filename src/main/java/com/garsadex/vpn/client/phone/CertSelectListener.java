package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

/**
 * Confirms the chosen certificate and hands it back to the login screen.
 */
class CertSelectListener implements DialogInterface.OnClickListener {
	final CertManageActivity activity;

	CertSelectListener(CertManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.returnSelectedCert();
	}
}
