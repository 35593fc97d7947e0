/*
 * Runnable that refreshes the counter icon of the group activity held by its timer task.
 */
package com.garsadex.vpn.client.phone.resource;

class RefreshRunnable implements Runnable
{
	final RefreshTimerTask	task;

	RefreshRunnable( RefreshTimerTask task )
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		task.activity.updateCounterIcon();
	}
}
