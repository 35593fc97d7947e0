package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.DialogInterface;

/**
 * Closes the delete question of the file popup without deleting anything.
 */
class CancelDeleteListener implements DialogInterface.OnClickListener
{
	final EsToolView toolView;

	CancelDeleteListener(EsToolView toolView)
	{
		this.toolView = toolView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
