/*
 * Click handler that starts ProgramListActivity from the resource group activity with an explicit
 * intent carrying no extras; the group activity is not finished.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Intent;
import android.view.View;

class GroupProgramListClickListener implements View.OnClickListener
{
	final RcGrpActivity activity;

	GroupProgramListClickListener( RcGrpActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onClick( View v )
	{
		Intent intent = new Intent( activity, ProgramListActivity.class );
		activity.startActivity( intent );
	}
}
