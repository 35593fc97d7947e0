/*
 * Runnable that re-sorts the entries already held in LocalFM's list by the current sort type,
 * without rereading the directory, and reports them as result type 2.
 */
package com.garsadex.vpn.client.service.easyfile;

import java.util.ArrayList;

class SortListTask implements Runnable {
    final LocalFM fileManager;

    SortListTask(LocalFM lfm) {
        fileManager = lfm;
    }

    @Override
    public void run() {
        ArrayList<FileEntry> newList = new ArrayList<FileEntry>();
        newList.addAll(fileManager.list);
        fileManager.mListener.onResult(2,
                fileManager.sortDirectoryWithSortType(newList, fileManager.mCurrentSortType));
    }
}
