/*
 * Timer task that, on each tick of the Timer's background thread, posts a RefreshRunnable to the
 * UI thread, where view updates must happen.
 */
package com.garsadex.vpn.client.phone.resource;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask
{
	final RcGrpActivity	activity;

	RefreshTimerTask( RcGrpActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.runOnUiThread( new RefreshRunnable( this ) );
	}
}
