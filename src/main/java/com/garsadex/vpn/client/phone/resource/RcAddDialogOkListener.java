/*
 * Handles the positive button of a dialog with a name field, an address field and a check box. It
 * starts a visit to the resource stored under the activity's selectedKey, using the entered
 * values.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garsadex.vpn.client.service.setting.ResourceManager;

import java.util.Map;

class RcAddDialogOkListener implements DialogInterface.OnClickListener {

	final RcListBaseActivity activity;

	final EditText nameEdit;

	final EditText addressEdit;

	final CheckBox checkBox;

	RcAddDialogOkListener(final RcListBaseActivity activity, final EditText nameEdit,
			final EditText addressEdit, final CheckBox checkBox) {
		this.activity = activity;
		this.nameEdit = nameEdit;
		this.addressEdit = addressEdit;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The name is trimmed but the address is passed as typed, so spaces around the address
		// reach both calls below.
		final String name = nameEdit.getText().toString().trim();
		final String address = addressEdit.getText().toString();
		// The entered values go to callSaveUsername only when the box is ticked, and this happens
		// before the visit starts.
		if (checkBox.isChecked()) {
			RcListBaseActivity.callSaveUsername(activity, activity.selectedKey, name, address);
		}
		final Map info = RcListBaseActivity.callWithCredentials(activity, ResourceManager.getInstance().getRc(
				activity.selectedKey), name, address);
		// The map returned by callWithCredentials chooses the service through getServiceForMap and
		// is also handed to that service's visit, so one map drives both steps.
		activity.getServiceForMap(info).visit(activity, info);
	}
}
