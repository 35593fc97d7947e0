/*
 * Runnable that rereads LocalFM's current directory from disk, refills the manager's shared entry
 * list and reports the sorted result to its listener under the given result type, working directly
 * on LocalFM's package fields.
 */
package com.garsadex.vpn.client.service.easyfile;

import java.io.File;
import java.util.ArrayList;

/*
 * A runnable class to refresh directory.
 */
class LoadDirectoryTask implements Runnable {
    final LocalFM fileManager;
    final int resultType;

    LoadDirectoryTask(LocalFM lfm, int rt) {
        fileManager = lfm;
        resultType = rt;
    }

    @Override
    public void run() {
        ArrayList<FileEntry> newList = new ArrayList<FileEntry>();
        // Emptied before anything is read, so a directory that cannot be listed leaves the list
        // empty.
        fileManager.list.clear();
        fileManager.fixPathName(fileManager.toAbsolutePath(fileManager.mCurrentAbsoluteDir));
        File cur = new File(fileManager.toAbsolutePath(fileManager.mCurrentAbsoluteDir));
        String[] names = cur.list();
        if (names != null) {
            FileEntry item;
            for (int k = 0; k < names.length; k++) {
                // Entry paths use mCurrentAbsoluteDir as stored, not its absolute form; names for
                // which buildFileItem returns null are left out.
                item = fileManager.buildFileItem(fileManager.mCurrentAbsoluteDir + File.separator + names[k]);
                if (item != null) {
                    fileManager.list.add(item);
                }
            }
            // The listener gets a copy sorted by the current sort type. A missing or unreadable
            // directory reports status 6 instead.
            newList.addAll(fileManager.list);
            fileManager.mListener.onResult(resultType, fileManager.sortDirectoryWithSortType(newList, fileManager.mCurrentSortType));
        } else {
            fileManager.mListener.onStatusChanged(resultType, 6);
        }
    }
}
