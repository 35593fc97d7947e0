/*
 * On the back control, clears the login token held by the parent tab activity and then closes this
 * list screen.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

import com.garsadex.vpn.client.phone.ResourceTabActivity;

class RcBackClickListener implements View.OnClickListener {

	final RcListActivity activity;

	RcBackClickListener(final RcListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View ignore) {
		// The cast requires this activity to be hosted inside a ResourceTabActivity; the token is
		// cleared before finish runs.
		final ResourceTabActivity tabActivity = (ResourceTabActivity) activity.getParent();
		tabActivity.setLoginToken((String) null);
		activity.finish();
	}

}
