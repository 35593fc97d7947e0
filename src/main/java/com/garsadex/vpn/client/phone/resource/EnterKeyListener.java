/*
 * Key handler for the search field. On an Enter key-down, it hides the soft keyboard and opens the
 * field's text in a browser through WebResourceVisitor.openInBrowser.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garsadex.vpn.client.service.connection.WebResourceVisitor;

class EnterKeyListener implements View.OnKeyListener
{
	final RcListActivity activity;

	EnterKeyListener( RcListActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public boolean onKey( View v, int keyCode, KeyEvent event )
	{
		// Only ACTION_DOWN is handled, so one press opens the browser once even though an
		// ACTION_UP follows.
		if ( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN )
		{
			InputMethodManager imm = ( InputMethodManager ) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
			WebResourceVisitor.openInBrowser( activity, activity.searchInput.getText().toString() );
		}
		// Returning false leaves the event unconsumed, so the view's default key handling still
		// runs.
		return false;
	}
}
