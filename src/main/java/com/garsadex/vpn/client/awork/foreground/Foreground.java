/*
 * Tracks whether any of the app's activities is visible by registering as an application-wide
 * activity lifecycle listener and telling registered ForegroundListeners when that state flips. A
 * start or resume that is not a configuration change sets the foreground flag and notifies once. A
 * pause schedules a DelayedBackgroundCheck two seconds later, while a stop checks at once. Either
 * check clears the flag only for the activity that was started last, and a later start or resume
 * cancels the pending check. init must run before getInstance.
 */
package com.garsadex.vpn.client.awork.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Foreground
    implements Application.ActivityLifecycleCallbacks
{

  /**
   * Set only by init; getInstance throws until then.
   */
  private static Foreground instance;
  private boolean inForeground;
  private Activity resumedActivity;
  /**
   * Weak, so a stopped activity can still be collected; checkWentBackground compares it by
   * identity.
   */
  private WeakReference lastStartedActivity;
  private Handler handler;
  private ArrayList listeners = new ArrayList(4);
  /**
   * Holds the most recently posted delayed check, so later lifecycle events can cancel it.
   */
  private Runnable backgroundCheck;

  public Foreground()
  {
    // A no-argument Handler binds to the Looper of the thread that builds this object, so the
    // delayed checks run on that thread.
    handler = new Handler();
  }

  public static Foreground init(Application application)
  {
    // Repeat calls return the same instance and never register the callbacks twice.
    if(instance == null)
    {
      instance = new Foreground();
      application.registerActivityLifecycleCallbacks(instance);
    }
    return instance;
  }

  public static Foreground getInstance()
  {
    if(instance == null)
      throw new IllegalStateException("Foreground is not initialised - first invocation must use parameterised init/get");
    else
      return instance;
  }

  public boolean isInForeground()
  {
    return inForeground;
  }

  public Activity getResumedActivity()
  {
    return resumedActivity;
  }

  public void addListener(ForegroundListener foregroundlistener)
  {
    synchronized(this)
    {
      listeners.add(foregroundlistener);
    }
  }

  public void removeListener(ForegroundListener foregroundlistener)
  {
    synchronized(this)
    {
      listeners.remove(foregroundlistener);
    }
  }

  public void onActivityResumed(Activity activity)
  {
    resumedActivity = activity;
    if(backgroundCheck != null)
      handler.removeCallbacks(backgroundCheck);
    // A configuration change is skipped because the same activity is recreated right away.
    if(!inForeground && activity != null && !activity.isChangingConfigurations())
    {
      inForeground = true;
      Log.logDebug("Foreground", "became foreground");
      notifyBecameForeground();
    }
  }

  public void onActivityPaused(Activity activity)
  {
    resumedActivity = null;
    if(!activity.isChangingConfigurations())
    {
    	WeakReference weakreference = new WeakReference(activity);
      // The 2000 ms delay lets a following start or resume cancel this check when the user only
      // moves between activities.
      handler.postDelayed(backgroundCheck = new DelayedBackgroundCheck(this, weakreference), 2000L);
    }
  }

  public void onActivityStarted(Activity activity)
  {
    lastStartedActivity = new WeakReference(activity);
    if(backgroundCheck != null)
      handler.removeCallbacks(backgroundCheck);
    if(!inForeground && activity != null && !activity.isChangingConfigurations())
    {
      inForeground = true;
      Log.logDebug("Foreground", "became foreground");
      notifyBecameForeground();
    }
  }

  public void onActivityStopped(Activity activity)
  {
    // Cancels the pending pause check because the stop gives the real answer now.
    if(backgroundCheck != null)
      handler.removeCallbacks(backgroundCheck);
    checkWentBackground(activity);
  }

  public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
  {
  }

  public void onActivityDestroyed(Activity activity)
  {
  }

  public void onActivityCreated(Activity activity, Bundle bundle)
  {
  }

  void checkWentBackground(Activity activity)
  {
    // Example: A is started, then B is started; stopping A leaves the app in the foreground
    // because A is not the last started activity, and only stopping B sends the background event.
    if(inForeground && activity == lastStartedActivity.get() && activity != null && !activity.isChangingConfigurations())
    {
      inForeground = false;
      Log.logDebug("Foreground", "went background");
      notifyWentBackground();
    }
  }

  private void notifyBecameForeground()
  {
    ForegroundListener aforegroundlistener[];
    // The list is copied under the lock so callbacks run outside it and may add or remove
    // listeners without changing the loop.
    synchronized(this)
    {
      if(listeners.isEmpty())
        return;
      aforegroundlistener = new ForegroundListener[listeners.size()];
      listeners.toArray(aforegroundlistener);
    }
    int i = aforegroundlistener.length;
    int j = 0;
    while(true)
    {
      if(j >= i)
        break;
      ForegroundListener foregroundlistener = aforegroundlistener[j];
      foregroundlistener.onBecameForeground();
      j++;
    }
  }

  private void notifyWentBackground()
  {
    ForegroundListener aforegroundlistener[];
    synchronized(this)
    {
      if(listeners.isEmpty())
        return;
      aforegroundlistener = new ForegroundListener[listeners.size()];
      listeners.toArray(aforegroundlistener);
    }
    int i = aforegroundlistener.length;
    int j = 0;
    while(true)
    {
      if(j >= i)
        break;
      ForegroundListener foregroundlistener = aforegroundlistener[j];
      foregroundlistener.onWentBackground();
      j++;
    }
  }
}
