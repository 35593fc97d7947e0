/*
 * Sends the list to the listener as task 2's result, sorted by the manager's current sort type; a
 * null list goes out as status 6 for task 2.
 */
package com.garsadex.vpn.client.service.easyfile;

import java.util.ArrayList;

class SortedListTask implements Runnable {
    final CloudFM fileManager;
    final ArrayList items;
    SortedListTask(CloudFM filemanager, ArrayList list){
        fileManager = filemanager;
        this.items = list;
    }

        @Override
    public void run() {
            if ( this.items != null ) {
                // sortDirectoryWithSortType receives this copy, not the caller's list.
                ArrayList<FileEntry> temp = new ArrayList<FileEntry>();
                temp.addAll(this.items);
                fileManager.mListener.onResult(2, fileManager.sortDirectoryWithSortType(temp, fileManager.mCurrentSortType));
            }
            else{
                fileManager.mListener.onStatusChanged(2, 6);
            }
    }
}
