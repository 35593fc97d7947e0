/*
 * Handles the dialog's cancel button by writing the text view's current text back into it, so the
 * field keeps the value it had before the dialog opened.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.DialogInterface;
import android.widget.TextView;

class DateTimeCancelListener implements DialogInterface.OnClickListener {
	final DateTimePickDialog owner;

	final TextView textView;

	DateTimeCancelListener(DateTimePickDialog dateTimePickDialog, TextView textView) {
		this.owner = dateTimePickDialog;
		this.textView = textView;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		textView.setText(textView.getText().toString());
	}
}
