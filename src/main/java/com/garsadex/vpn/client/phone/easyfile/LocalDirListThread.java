package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

/**
 * Lists the item's directory with true through the activity's fileBrowser, on its own thread.
 */
class LocalDirListThread extends Thread
{
    /**
     * <p>当前EsLocalFileActivity activity.</p> 
     */
    final EsLocalFileActivity activity;
    
    /**
     * <p>当前FileEntry item.</p> 
     */
    final FileEntry item;

    /**
     * Instantiates a new local dir list thread.
     * 构造LocalDirListThread类的新实例
     * @param activity the activity
     * @param item the item
     */
    LocalDirListThread(EsLocalFileActivity activity, FileEntry item)
    {
        this.activity = activity;
        this.item = item;
    }

    /**
     * (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    public void run()
    {
        activity.fileBrowser.listDirectory(item.getPath(), true);
    }
}
