/*
 * Click listener that resumes one transfer: it sets the file's metadata count back to ready, asks
 * the TransferFM singleton to resume the task, and redraws the row's progress if it is visible.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.view.View;
import android.widget.ListView;

import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.TransferFM;

class ResumeTaskClickListener implements View.OnClickListener
{

	final EsToolView toolView;
	final FileEntry file;
	final View view;
	final ListView listView;

	ResumeTaskClickListener(EsToolView toolView_, FileEntry file_, View view_, ListView listView_)
	{
		toolView = toolView_;
		file = file_;
		view = view_;
		listView = listView_;
	}

	/**
	 * The count is reset before resumeTask and updateProgress, so the redrawn row shows the ready
	 * icon and "readying" text.
	 */
	public void onClick(View clickedView)
	{
		// back to the ready state
		file.getMetadata().setCount(0);
		TransferFM.getInstance().initContext(toolView.context).resumeTask(file, null);
		int position = ((Integer) view.getTag()).intValue();

		// Same visible-range check as pausing: with first visible 4 and position 7 the row is
		// child 3, while rows off screen are left to getView.
		if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition())
		{
			View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
			TransferFileAdapter adapter = (TransferFileAdapter) listView.getAdapter();
			adapter.updateProgress(v, file);
		}
		toolView.showRenameDialog();
	}
}
