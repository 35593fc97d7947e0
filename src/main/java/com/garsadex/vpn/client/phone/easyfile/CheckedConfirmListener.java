/*
 * Dialog button handler that saves an int under the given path through EasyFileUtils.putSharedInt
 * (0 when the checkbox is ticked, 1 otherwise) and then closes the dialog.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;

class CheckedConfirmListener implements DialogInterface.OnClickListener {

	final EsBaseFileActivity activity;
	final CheckBox checkBox;
	final String path;

	CheckedConfirmListener(EsBaseFileActivity activity, CheckBox checkBox,
			String path) {
		this.activity = activity;
		this.checkBox = checkBox;
		this.path = path;
	}

	@Override
    public void onClick (DialogInterface dialog, int which) {
		final int openTypetmp;

		// The pressed button is ignored, so the checkbox state alone decides the stored value.
		if (checkBox.isChecked()) {
			openTypetmp = 0;
		} else {
			openTypetmp = 1;
		}
		EasyFileUtils.putSharedInt(activity.context, path, openTypetmp);
		dialog.dismiss();
	}
}
