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
     * @param param0 the param0
     * @param param1 the param1
     */
    PublicDirListThread(EsPublicFileActivity param0, String param1)
    {
        activity = param0;
        dirPath = param1;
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
