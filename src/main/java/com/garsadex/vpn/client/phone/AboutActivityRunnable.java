/*
 * Runnable that, when run, calls onLogout on the AboutActivity it was built with.
 */
package com.garsadex.vpn.client.phone;

class AboutActivityRunnable implements Runnable
{
    final AboutActivity activity;
    
    AboutActivityRunnable(AboutActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        activity.onLogout();
    }
}
