/*
 * Keeps a dialog's positive button enabled only while both the name and address fields hold text.
 * Only afterTextChanged does any work; the other two callbacks are empty.
 */
package com.garsadex.vpn.client.phone.resource;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

class RcAddDialogTextWatcher implements TextWatcher {

	final RcListBaseActivity activity;

	final AlertDialog dialog;

	final EditText nameEdit;

	final EditText addressEdit;

	RcAddDialogTextWatcher(final RcListBaseActivity activity, final AlertDialog dialog,
			final EditText nameEdit, final EditText addressEdit) {
		this.activity = activity;
		this.dialog = dialog;
		this.nameEdit = nameEdit;
		this.addressEdit = addressEdit;
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before,
			final int count) {

	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count,
			final int after) {

	}

	@Override
	public void afterTextChanged(final Editable s) {
		// The button is fetched again on every edit, so it must already exist when the user types.
		final View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Lengths are not trimmed, so a field holding only spaces counts as filled; for example,
		// name " " and address "a" enable the button.
		if (nameEdit.length() > 0 && addressEdit.length() > 0) {
			button.setEnabled(true);
		} else {
			button.setEnabled(false);
		}
	}
}
