/*
 * Runnable that closes the given program list activity by calling its finish method when run.
 */
package com.garsadex.vpn.client.phone.resource;

class FinishRunnable implements Runnable
{
	final ProgramListActivity activity;

	FinishRunnable( ProgramListActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.finish();
	}
}
