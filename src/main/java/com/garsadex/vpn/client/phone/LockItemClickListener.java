/*
 * Opens the lock info dialog only when the row at position 3 is tapped; taps on any other row are
 * ignored.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;
import android.widget.AdapterView;

class LockItemClickListener implements AdapterView.OnItemClickListener {
	final ScreenLockActivity activity ;
	
	LockItemClickListener(ScreenLockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 3) {
			activity.showLockInfoDialog();
		}
	}
}
