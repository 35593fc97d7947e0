/*
 * Click listener that opens one FileEntry through the stored BaseFileManager and then calls the
 * tool view's showRenameDialog.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.view.View;

import com.garsadex.vpn.client.service.easyfile.BaseFileManager;
import com.garsadex.vpn.client.service.easyfile.FileEntry;

class DirectOpenClickListener implements View.OnClickListener
{

	final EsToolView toolView;
	final BaseFileManager fileAction;
	final FileEntry file;

	DirectOpenClickListener(EsToolView toolView_, BaseFileManager fileAction_, FileEntry file_)
	{
		toolView = toolView_;
		fileAction = fileAction_;
		file = file_;
	}

	public void onClick(View v)
	{
		// The file is fixed when the listener is built, so the clicked view is ignored.
		fileAction.openFile(file);
		toolView.showRenameDialog();
	}
}
