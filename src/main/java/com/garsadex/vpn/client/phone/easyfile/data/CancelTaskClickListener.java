/*
 * Handles a click that cancels one transfer: it drops the row at the tagged position from the
 * TransferFileAdapter, asks the TransferFM singleton to cancel the task for the stored FileEntry,
 * then calls the tool view's showRenameDialog.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.view.View;
import android.widget.ListView;

import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.TransferFM;

class CancelTaskClickListener implements View.OnClickListener
{

	final EsToolView toolView;
	final ListView listView;
	final View view;
	final FileEntry file;

	CancelTaskClickListener(EsToolView toolView_, ListView listView_, View view_, FileEntry file_)
	{
		toolView = toolView_;
		listView = listView_;
		view = view_;
		file = file_;
	}

	public void onClick(View v)
	{
		TransferFileAdapter adapter = (TransferFileAdapter) listView.getAdapter();
		// The position comes from the tag of the view captured at construction, not the clicked
		// view, so that view must carry an Integer tag or the unboxing cast fails.
		int position = ((Integer) view.getTag()).intValue();
		// removeFileAt ignores an out-of-range position and notifies the list view itself.
		adapter.removeFileAt(position);
		TransferFM.getInstance().initContext(toolView.context).cancelTask(file, true, null);
		toolView.showRenameDialog();
	}
}
