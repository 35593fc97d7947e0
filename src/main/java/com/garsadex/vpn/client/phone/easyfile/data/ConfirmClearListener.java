/*
 * Dialog button listener that confirms clearing transfers; it holds the tool view, file manager
 * and file list for the worker it launches.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.DialogInterface;

import com.garsadex.vpn.client.service.easyfile.BaseFileManager;

import java.util.ArrayList;

class ConfirmClearListener implements DialogInterface.OnClickListener
{
	final EsToolView toolView;
	final BaseFileManager fileAction;
	final ArrayList files;

	ConfirmClearListener(EsToolView toolView_, BaseFileManager fileAction_, ArrayList files_)
	{
		toolView = toolView_;
		fileAction = fileAction_;
		files = files_;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// startProgramCounter runs first, then a ClearTransferWorker is built from this listener,
		// which gives it all three fields; which button was pressed is not checked.
		toolView.startProgramCounter();
		(new ClearTransferWorker(this)).start();
	}
}
