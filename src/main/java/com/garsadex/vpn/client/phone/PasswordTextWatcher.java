package com.garsadex.vpn.client.phone;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Hides the error of the last attempt as soon as the user types a new password.
 */
class PasswordTextWatcher implements TextWatcher {
	final NetAuthorzationActivity activity;

	PasswordTextWatcher(NetAuthorzationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			activity.errorText.setVisibility(View.GONE);
		}
	}
}
