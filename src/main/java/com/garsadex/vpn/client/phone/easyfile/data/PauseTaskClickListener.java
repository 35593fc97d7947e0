/*
 * Click listener that pauses one transfer: it marks the file's metadata count as paused, asks the
 * TransferFM singleton to pause the task, and redraws that row's progress if the row is on screen.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.view.View;
import android.widget.ListView;

import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.TransferFM;

class PauseTaskClickListener implements View.OnClickListener
{

	final EsToolView toolView;
	final FileEntry file;
	final ListView listView;
	final View view;

	PauseTaskClickListener(EsToolView toolView_, FileEntry file_, View view_, ListView listView_)
	{
		toolView = toolView_;
		file = file_;
		view = view_;
		listView = listView_;
	}

	/**
	 * The status is set before pauseTask and updateProgress, so the redrawn row already gets the
	 * paused icon and text from buildStatusText.
	 */
	public void onClick(View clickedView)
	{
		// paused state
		file.getMetadata().setCount(2);
		TransferFM.getInstance().initContext(toolView.context).pauseTask(file, null);
		int position = ((Integer) view.getTag()).intValue();
		
		// Only visible rows have a child view, and getChildAt takes an index among visible
		// children, so position 12 with first visible 10 maps to child 2; rows off screen are
		// redrawn by getView when scrolled in.
		if (listView.getFirstVisiblePosition() <= position && position <= listView.getLastVisiblePosition())
		{
			View v = listView.getChildAt(position - listView.getFirstVisiblePosition());
			TransferFileAdapter adapter = (TransferFileAdapter) listView.getAdapter();
			adapter.updateProgress(v, file);
		}
		toolView.showRenameDialog();
	}
}
