package com.garsadex.vpn.client.phone.easyfile.data;

import android.widget.CompoundButton;

/**
 * Toggles the selection of the row whose position the checkbox carries in its tag.
 */
class ItemCheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
	final FileListAdapter adapter;

	ItemCheckChangeListener(FileListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		adapter.toggleSelection((Integer) buttonView.getTag());
	}
}
