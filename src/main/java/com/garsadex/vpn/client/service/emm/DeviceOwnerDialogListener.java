package com.garsadex.vpn.client.service.emm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * OK of the "not device owner" dialog: the app cannot run in this mode, so the screen closes.
 */
class DeviceOwnerDialogListener implements DialogInterface.OnClickListener {
	final Context context;

	DeviceOwnerDialogListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
