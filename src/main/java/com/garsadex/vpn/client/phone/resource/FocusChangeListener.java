/*
 * Focus listener that passes the value 3 to the list activity's onWrongTimesChanged whenever the
 * watched view gains focus; losing focus does nothing.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener
{
	final RcListActivity activity;

	FocusChangeListener( RcListActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onFocusChange( View v, boolean hasFocus )
	{
		if ( hasFocus )
		{
			activity.onWrongTimesChanged( 3 );
		}
	}
}
