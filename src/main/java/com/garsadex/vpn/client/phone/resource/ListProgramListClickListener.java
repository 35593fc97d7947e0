/*
 * Click handler that starts ProgramListActivity from the resource list activity with an explicit
 * intent carrying no extras; the list activity is not finished.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Intent;
import android.view.View;

class ListProgramListClickListener implements View.OnClickListener
{
	final RcListActivity activity;

	ListProgramListClickListener( RcListActivity activity )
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
