package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.DialogInterface;

/**
 * OK on the "storage nearly full" question: the popup's pending operation starts anyway.
 */
class CapacityOkListener implements DialogInterface.OnClickListener
{
	final EsToolView toolView;

	CapacityOkListener(EsToolView toolView)
	{
		this.toolView = toolView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		toolView.startOperation();
	}
}
