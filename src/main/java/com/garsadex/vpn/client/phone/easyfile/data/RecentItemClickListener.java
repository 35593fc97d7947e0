/*
 * Click listener for a recent-file row's arrow: it reads the Integer position tag set by
 * bindItemClick, fetches that entry from the adapter's files, and passes the view and file to the
 * activity's showFileMenu.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.view.View;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

class RecentItemClickListener implements View.OnClickListener
{
	final RecentFileAdapter adapter;

	RecentItemClickListener(RecentFileAdapter adapter_)
	{
		adapter = adapter_;
	}

	public void onClick(View view)
	{
		int position = ((Integer) view.getTag()).intValue();
		FileEntry file = (FileEntry) adapter.files.get(position);
		adapter.activity.showFileMenu(view, file);
	}
}
