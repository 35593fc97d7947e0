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
     * @param param0 the param0
     * @param param1 the param1
     */
    LocalDirListThread(EsLocalFileActivity param0, FileEntry param1)
    {
        activity = param0;
        item = param1;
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
