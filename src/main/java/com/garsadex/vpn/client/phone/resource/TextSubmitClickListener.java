/*
 * Click handler that opens the current text of the given EditText in a browser through
 * WebResourceVisitor.openInBrowser, with the owning activity as context.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;
import android.widget.EditText;

import com.garsadex.vpn.client.service.connection.WebResourceVisitor;

class TextSubmitClickListener implements View.OnClickListener
{
	final RcBaseActivity	activity;
	final EditText			text;

	TextSubmitClickListener( RcBaseActivity activity, EditText text )
	{
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick( View v )
	{
		WebResourceVisitor.openInBrowser( activity, text.getText().toString() );
	}
}
