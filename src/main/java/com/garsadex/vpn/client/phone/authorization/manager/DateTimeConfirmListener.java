/*
 * Handles the dialog's confirm button. It copies the picked time into the target text view and
 * stores it as the start or end on the shared dialog fields. It then shows either the span between
 * start and end or a placeholder.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;

class DateTimeConfirmListener implements DialogInterface.OnClickListener {
	final DateTimePickDialog owner;

	final TextView textView;

	final String timeKey;

	final Context context;

	final TextView txtAllTime;

	DateTimeConfirmListener(DateTimePickDialog dateTimePickDialog, TextView textView, String timeKey, Context context, TextView all_time) {
		this.owner = dateTimePickDialog;
		this.textView = textView;
		this.timeKey = timeKey;
		this.context = context;
		this.txtAllTime = all_time;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		textView.setText(owner.selectedTime);
		owner.storeTimeFields(owner.selectedTime, timeKey);
		if ("startTime".equals(timeKey)) {
			owner.startMillis = owner.parseDateTimeMillis(owner.startTimeText);
		}
		if ("endTime".equals(timeKey)) {
			owner.endMillis = owner.parseDateTimeMillis(owner.endTimeText);
		}

		// The span is shown only when the end is strictly after the start. Equal times, a reversed
		// range, or an end still at 0 show the R.string.authorization_all_time text instead.
		if (owner.endMillis > owner.startMillis) {
			String allTime = owner.formatDuration(owner.endMillis - owner.startMillis, context);
			txtAllTime.setText(allTime);
		} else {
			txtAllTime.setText(context.getResources().getString(R.string.authorization_all_time));
		}

	}
}
