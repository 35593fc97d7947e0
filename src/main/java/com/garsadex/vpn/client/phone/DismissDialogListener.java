/*
 * Dialog button listener that only dismisses the clicked dialog; the stored activity is never
 * read.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final ScreenLockActivity activity ;
	
	DismissDialogListener(ScreenLockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
