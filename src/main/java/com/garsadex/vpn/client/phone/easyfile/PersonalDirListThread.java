package com.garsadex.vpn.client.phone.easyfile;

/**
 * Lists a personal directory on its own thread. rootDir, when set, is listed instead of dirPath.
 */
class PersonalDirListThread extends Thread
{
    /**
     * <p>当前EsPersonalFileActivity activity.</p>
     */
    final EsPersonalFileActivity activity;
    
    /**
     * <p>当前String dirPath.</p>
     */
    final String dirPath;

    /**
     * Instantiates a new personal dir list thread.
     * 构造PersonalDirListThread类的新实例
     * @param activity the activity
     * @param dirPath the dirPath
     */
    PersonalDirListThread(EsPersonalFileActivity activity, String dirPath)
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
        // rootDir takes precedence over dirPath. Both are listed with true.
        if (activity.rootDir != null)
        {
            activity.fileBrowser.listDirectory(activity.rootDir, true);
        }
        else
        {
            activity.fileBrowser.listDirectory(dirPath, true);
        }
    }
}
