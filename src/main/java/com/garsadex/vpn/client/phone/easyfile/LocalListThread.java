package com.garsadex.vpn.client.phone.easyfile;

/**
 * Lists the tab directory on its own thread, or the root when no tab path is set.
 */
class LocalListThread extends Thread
{
    /**
     * <p>当前EsLocalFileActivity activity.</p> 
     */
    final EsLocalFileActivity activity;

    /**
     * Instantiates a new local list thread. 构造LocalListThread
     * 类的新实例
     * 
     * @param activity
     *            the activity
     */
    LocalListThread(EsLocalFileActivity activity)
    {
        this.activity = activity;
    }

    /**
     * (non-Javadoc)
     * 
     * @see java.lang.Thread#run()
     */
    public void run()
    {
        // A non-null tabPath is listed with true. Otherwise the listing falls back to "/" with
        // false.
        if (activity.tabPath != null)
        {
            activity.fileBrowser.listDirectory(activity.tabPath, true);
        }
        else
        {
            activity.fileBrowser.listDirectory("/", false);
        }
    }
}
