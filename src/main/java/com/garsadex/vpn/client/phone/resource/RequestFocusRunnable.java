/*
 * Runnable that requests input focus for the view captured at construction each time it runs.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class RequestFocusRunnable implements Runnable
{
	final RcListActivity	activity;
	final View				view;

	RequestFocusRunnable( RcListActivity activity, View v )
	{
		this.activity = activity;
		this.view = v;
	}

	@Override
	public void run()
	{
		view.requestFocus();
	}
}
