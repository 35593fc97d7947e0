/*
 * Enforces the app lock each time any activity resumes; every other lifecycle callback is empty.
 * When the model reports locked, an ordinary activity is sent to LockActivityForLock. Otherwise,
 * once the controller's screenOff or isActive flag is set, a lock-mode 1 timeout locks the model
 * and shows the lock screen. The flags are cleared so the check runs once per background or
 * screen-off episode.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.garsadex.vpn.client.launcher.LauncherModel;
import com.garsadex.vpn.client.phone.ScreenLockActivity;
import com.garsadex.vpn.client.phone.remote.operation.JumpActivity;
import com.garsadex.vpn.client.phone.remote.operation.PhotographActivity;
import com.garsadex.vpn.client.phone.remote.operation.ScreenshotActivity;
import com.garsadex.vpn.client.service.utils.logger.Log;

class LockLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    final ActivityLockController controller;

    LockLifecycleCallbacks(ActivityLockController controller) {
        this.controller = controller;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.logError("ActivityLockController", "onActivityResumed: "
                + activity.getClass().getSimpleName());
        controller.settings.refresh();
        if (controller.settings.isLocked()) {
            // Lock screens and the listed remote-operation activities may resume while locked
            // without being redirected.
            if (!(activity instanceof LockActivityForLock)
                    && !(activity instanceof ScreenLockActivity)
                    && !(activity instanceof PhotographActivity)
                    && !(activity instanceof ScreenshotActivity)
                    && !(activity instanceof JumpActivity)) {
                Intent intent = new Intent(activity, LockActivityForLock.class);
                intent.putExtra("EasyApp.Lock.AuthType", 0);
                // SINGLE_TOP and REORDER_TO_FRONT bring an existing lock activity forward instead
                // of stacking another copy on each resume.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_FROM_BACKGROUND);
                activity.startActivity(intent);
            }
            // Cleared whether or not a redirect happened.
            controller.isActive = false;
        } else if (controller.screenOff || controller.isActive) {
            if (LauncherModel.getLockMode(controller.launcherModel.getLockConfig()) == 1
                    && !(activity instanceof LockActivityForLock)
                    && controller.isLockTimedOut()) {
                // On ScreenLockActivity both flags stay set, so the check repeats when another
                // activity resumes.
                if (!(activity instanceof ScreenLockActivity)) {
                    controller.screenOff = false;
                    controller.isActive = false;
                    controller.settings.lock().reset();
                    Intent intent = new Intent(activity, LockActivityForLock.class);
                    intent.putExtra("EasyApp.Lock.AuthType", 0);
                    activity.startActivity(intent);
                    // Fades the lock screen in with no exit animation for the current activity.
                    activity.overridePendingTransition(android.R.anim.fade_in,
                            0);
                }
            } else {
                // Wrong mode, lock activity or no timeout: flags are cleared so only a new
                // background or screen-off arms the check again.
                controller.screenOff = false;
                controller.isActive = false;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
