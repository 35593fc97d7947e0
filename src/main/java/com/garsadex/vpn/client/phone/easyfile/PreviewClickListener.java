/*
 * Dialog click handler that calls recycleActivity on the EIMPreviewActivity given at construction,
 * whichever button is pressed.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

class PreviewClickListener implements DialogInterface.OnClickListener {

	final EIMPreviewActivity activity;

	PreviewClickListener(EIMPreviewActivity activity) {
		this.activity = activity;
	}
	@Override
    public void onClick (DialogInterface dialog, int which) {
        activity.recycleActivity();
    }
}
