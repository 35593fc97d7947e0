package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.DialogInterface;

/**
 * Closes the "not enough storage" notice; nothing is downloaded.
 */
class SdcardFullOkListener implements DialogInterface.OnClickListener
{
	final EsToolView toolView;

	SdcardFullOkListener(EsToolView toolView)
	{
		this.toolView = toolView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
