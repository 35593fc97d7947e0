/*
 * Sets up update handling once per process. It clears any old update notice, listens for the
 * new-version broadcast, and checks straight away whether a stored notify flag asks for a version
 * check. The flag is removed only when a check actually starts, so a check skipped under the
 * screen lock is tried again on the next broadcast.
 */
package com.garsadex.vpn.client.update;

import android.content.IntentFilter;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.screenlock.ScreenLockModel;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class UpdateBootstrap {
    private static boolean registered = false;

    public static void init() {
        registerReceiver2();
        AutoUpdateClient.clearState();
    }

    private static void registerReceiver2() {
        if (!registered) {
            // The flag is set before registering, so repeated init calls add no second receiver.
            registered = true;
            UpdateNotifier.getInstance().dismiss();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.garsadex.vpn.client.intent.action.NEW_VERSION");
            // From Android 14 a runtime receiver must say whether other apps may reach it.
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                SFApplication.getContext().registerReceiver(new NewVersionReceiver(), filter,
                        android.content.Context.RECEIVER_NOT_EXPORTED);
            } else {
                SFApplication.getContext().registerReceiver(new NewVersionReceiver(), filter);
            }
            checkPendingNotify();
        }
    }

    /**
     * Synchronized so that a broadcast and init running together cannot both see the flag and
     * start two checks.
     */
    static synchronized void checkPendingNotify(){
        ScreenLockModel modal = AWorkAppState.getInstance().getEventRouter();
        if (modal != null && modal.isLocked()){
            Log.logError("Updater", "current is lock modal, so do not update");
        }
        else {
            boolean b = EMMPrefs.getBoolean2(SFApplication.getContext(), "key.boolean.NOTIFY", false);
            Log.logDebugFormat("Updater","update notify flag:%b",b);
            if (b) {
                new AutoUpdateClient(SFApplication.getContext()).checkVersionOnStart();
                EMMPrefs.remove(SFApplication.getContext(),"key.boolean.NOTIFY");
            }
        }
    }
}
