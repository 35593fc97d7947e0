/*
 * Handles the result broadcasts of a platform PackageInstaller session. When the user must
 * confirm, it posts a SessionEvent with status 2. It then launches the confirmation intent carried
 * in the broadcast, pointed at the component findSystemInstaller returns. Success and all other
 * statuses are only logged.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.service.utils.logger.Log;

import de.greenrobot.event.EventBus;


public class PackageInstallerStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status extra reads as 0, the value of STATUS_SUCCESS, so it is logged as a
        // completed install.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0);
        int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID,
                PackageInstaller.SessionInfo.INVALID_ID);

        EventBus eventBus = AWorkAppState.getInstance().getEventBus();
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            // The system needs the user to confirm the install; forward its intent to the installer activity
            Log.logDebug("PackageInstallerStatusReceiver", "package installer wait user action");
            Log.logDebug("PackageInstallerStatusReceiver", "sessionId:" + sessionId);
            final String apkPath = "" + sessionId;
            eventBus.post(new SessionEvent(sessionId, 2));
            Intent startIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            startIntent.setComponent(PackageInstallerActivity.findSystemInstaller(context.getApplicationContext(), apkPath));
            // A receiver context is not an activity, so starting the confirmation screen needs a
            // new task.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        } else if (status == PackageInstaller.STATUS_SUCCESS) {
            Log.logDebug("PackageInstallerStatusReceiver", "Install completed");
        } else {
            String msg = "Install fail! Fail status:" + status;
            Log.logError("PackageInstallerStatusReceiver", msg);
        }
    }
}
