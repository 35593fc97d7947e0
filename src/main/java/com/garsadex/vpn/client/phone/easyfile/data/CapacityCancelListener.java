package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.DialogInterface;

/**
 * Cancel on the "storage nearly full" question: the popup's pending operation is dropped.
 */
class CapacityCancelListener implements DialogInterface.OnClickListener
{
	final EsToolView toolView;

	CapacityCancelListener(EsToolView toolView)
	{
		this.toolView = toolView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
