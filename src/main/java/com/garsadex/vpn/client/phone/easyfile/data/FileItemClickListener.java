/*
 * Click handler on a folder row's arrow. It reads the row position from the view tag set by
 * FileListAdapter, finds that entry in the adapter's current files and passes it to the activity's
 * onItemAction.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.view.View;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

class FileItemClickListener implements View.OnClickListener {

    final FileListAdapter adapter;
    FileItemClickListener(FileListAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {
        // The tag must be an Integer that is still a valid index into files.
        int position = (Integer) v.getTag();
        FileEntry entry = adapter.files.get(position);
        if (null != entry) {
            adapter.activity.onItemAction(entry, position);
        }
    }

}
