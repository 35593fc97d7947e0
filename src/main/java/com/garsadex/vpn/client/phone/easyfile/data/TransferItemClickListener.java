/*
 * Click listener for a transfer row's arrow: it reads the Integer position tag set by
 * bindItemClick, takes that entry from the adapter's files, and passes the view and file to the
 * activity's showItemMenu.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.view.View;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

class TransferItemClickListener implements View.OnClickListener
{

	final TransferFileAdapter adapter;

	TransferItemClickListener(TransferFileAdapter adapter)
	{

		this.adapter = adapter;
	}
	
	

	@Override
	public void onClick(View view)
	{
		int position = ((Integer) view.getTag()).intValue();
		FileEntry file = (FileEntry) adapter.files.get(position);
		adapter.activity.showItemMenu(view, file);
	}

}
