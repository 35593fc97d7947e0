/*
 * Mirrors the Android activity lifecycle into the shared ActivityMonitor's activityRecords. A
 * creation adds a (weak reference, state) pair, a start or stop rewrites that pair's state, and a
 * destruction removes the pair. Each change holds the records object's monitor, so readers should
 * lock that same object. A stop also stores the current wall-clock time in the monitor's
 * startTimeMillis.
 */
package com.garsadex.vpn.l3vpn.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {

    ActivityLifecycleWatcher(ActivityMonitor tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // New pairs start in ACTIVITY_CREAT, and later callbacks find them by comparing the
        // referent by identity.
        synchronized (tracker.activityRecords) {
            final WeakReference<Activity> wr = new WeakReference<Activity>(activity);
            tracker.activityRecords.add(new Pair<WeakReference<Activity>, ActivityState>(wr,
                    ActivityState.ACTIVITY_CREAT));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (tracker.activityRecords) {
            updateState(activity, ActivityState.ACTIVITY_START);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (tracker.activityRecords) {
            updateState(activity, ActivityState.ACTIVITY_STOP);
        }
        // Set outside the lock after the state change, so it holds the time of the latest stop.
        tracker.startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (tracker.activityRecords) {
            // delete the destroyed state activity.
            Iterator<Pair<WeakReference<Activity>, ActivityState>> activityIt = tracker.activityRecords
                    .iterator();
            while (activityIt.hasNext()) {
                Pair<WeakReference<Activity>, ActivityState> p = activityIt.next();

                Activity aTmp = p.first.get();
                // A reference already cleared by the garbage collector yields null and never
                // matches, so such stale pairs are left in place.
                if (aTmp == activity) {
                    activityIt.remove();
                    break;
                }
            }
        }
    }

    /**
     * @brief update activity state stored in activityRecords. LOCK NEEDED before
     *        call this method.
     */
    private void updateState(Activity activity, ActivityState state) {
        // Re-adds the first matching pair's reference with the new state, and an activity without
        // a record is ignored. The break after the add is needed because fail-fast collections
        // throw ConcurrentModificationException if iteration goes on after a direct add.
        Iterator<Pair<WeakReference<Activity>, ActivityState>> activityIt = tracker.activityRecords
                .iterator();
        while (activityIt.hasNext()) {
            Pair<WeakReference<Activity>, ActivityState> p = activityIt.next();

            Activity aTmp = p.first.get();
            if (aTmp == activity) {
                activityIt.remove();
                tracker.activityRecords.add(new Pair<WeakReference<Activity>, ActivityState>(
                        p.first, state));
                break;
            }
        }
    }

    final ActivityMonitor tracker;
}
