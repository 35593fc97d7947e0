/*
 * Delayed task that Foreground posts when an activity pauses; running it hands the weakly held
 * activity, or null if it was collected, to checkWentBackground.
 */
package com.garsadex.vpn.client.awork.foreground;

import android.app.Activity;

import java.lang.ref.WeakReference;

class DelayedBackgroundCheck
    implements Runnable
{

    final Foreground foreground;
    final WeakReference activityRef;

    DelayedBackgroundCheck(Foreground foreground1, WeakReference weakreference)
    {
        foreground = foreground1;
        activityRef = weakreference;
    }

    public void run()
    {
        foreground.checkWentBackground((Activity)activityRef.get());
    }
}
