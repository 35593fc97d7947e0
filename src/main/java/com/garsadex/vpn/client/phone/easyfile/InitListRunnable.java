package com.garsadex.vpn.client.phone.easyfile;

/**
 * Runnable that reports result code 0 with null data to the activity's onResult.
 */
class InitListRunnable implements Runnable
{
    /**
     * <p>当前EsBaseFileActivity activity.</p> 
     */
    final EsBaseFileActivity activity;

    /**
     * Instantiates a new inits the list runnable.
     * 构造InitListRunnable类的新实例
     * @param activity the activity
     */
    InitListRunnable(EsBaseFileActivity activity)
    {
        this.activity = activity;
    }
	
	/**
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
        activity.onResult(0, null);
	}
}
