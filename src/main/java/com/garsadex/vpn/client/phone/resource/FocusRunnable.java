/*
 * Runnable that moves input focus to the group activity's groupList view each time it runs.
 */
package com.garsadex.vpn.client.phone.resource;

class FocusRunnable implements Runnable
{
	final RcGrpActivity activity;

	FocusRunnable( RcGrpActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.groupList.requestFocus();
	}
}
