package com.garsadex.vpn.client.phone.easyfile;

/**
 * Lists on its own thread. While a search is active in search mode it reruns the search; otherwise
 * it lists the root "/" with false.
 */
class RootListThread extends Thread
{
    /**
     * <p>当前EsBaseFileActivity activity.</p> 
     */
    final EsBaseFileActivity activity;

    /**
     * Instantiates a new root list thread.
     * 构造RootListThread类的新实例
     * @param activity the activity
     */
    RootListThread(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }
	
	/**
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run()
	{
		if (activity.searchActive && activity.searchMode)
		{
            activity.refreshFileList();
		}
		else
		{
            activity.fileBrowser.listDirectory("/", false);
		}
	}
}
