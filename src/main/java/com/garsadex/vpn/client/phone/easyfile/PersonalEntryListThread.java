package com.garsadex.vpn.client.phone.easyfile;

import com.garsadex.vpn.client.service.easyfile.FileEntry;

/**
 * Lists the chosen entry's path with true through the activity's fileBrowser, on its own thread.
 */
class PersonalEntryListThread extends Thread
{
    /**
     * <p>当前EsPersonalFileActivity activity.</p>
     */
    final EsPersonalFileActivity activity;
    
    /**
     * <p>当前FileEntry item.</p>
     */
    final FileEntry item;

    /**
     * Instantiates a new personal entry list thread.
     * 构造PersonalEntryListThread类的新实例
     * @param activity the activity
     * @param item the item
     */
    PersonalEntryListThread(EsPersonalFileActivity activity, FileEntry item)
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
