/*
 * Click handler that empties the list activity's search field and hides the soft keyboard. Before
 * clearing the field, it passes the value 5 to the activity's onWrongTimesChanged.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ClearSearchClickListener implements View.OnClickListener
{
	final RcListActivity activity;

	ClearSearchClickListener( RcListActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onClick( View v )
	{
		activity.onWrongTimesChanged( 5 );
		activity.searchInput.setText( "" );

		InputMethodManager imm = ( InputMethodManager ) activity.searchInput.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE );
		// Flag 0 asks for an unconditional hide, tied to the search field's window, so the
		// keyboard closes even if it was opened explicitly.
		imm.hideSoftInputFromWindow( activity.searchInput.getWindowToken(), 0 );
	}
}
