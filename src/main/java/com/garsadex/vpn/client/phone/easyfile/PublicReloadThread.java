package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

/**
 * Lists the item's path again with true through the activity's fileBrowser, on its own thread.
 */
class PublicReloadThread extends Thread
{
    /**
     * <p>当前EsPublicFileActivity activity.</p>
     */
    final EsPublicFileActivity activity;
    
    /**
     * <p>当前FileEntry item.</p>
     */
    final FileEntry item;

    /**
     * Instantiates a new public reload thread.
     * 构造PublicReloadThread类的新实例
     * @param activity the activity
     * @param item the item
     */
    PublicReloadThread(EsPublicFileActivity activity, FileEntry item)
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
