package com.garsadex.vpn.client.phone.easyfile;

/**
 * Lists a public directory on its own thread. initialDir, when set, is listed instead of dirPath.
 */
class PublicDirListThread extends Thread
{
    /**
     * <p>当前EsPublicFileActivity activity.</p>
     */
    final EsPublicFileActivity activity;
    
    /**
     * <p>当前String dirPath.</p>
     */
    final String dirPath;

    /**
     * Instantiates a new public dir list thread.
     * 构造PublicDirListThread类的新实例
     * @param activity the activity
     * @param dirPath the dirPath
     */
    PublicDirListThread(EsPublicFileActivity activity, String dirPath)
    {
        this.activity = activity;
        this.dirPath = dirPath;
    }

    /**
     * (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    public void run()
    {
        // initialDir is listed with true, but the dirPath fallback is listed with false.
        if (activity.initialDir != null)
        {
            activity.fileBrowser.listDirectory(activity.initialDir, true);
        }
        else
        {
            activity.fileBrowser.listDirectory(dirPath, false);
        }
    }
}
