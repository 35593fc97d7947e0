/*
 * Wires the about screen to the management service. Once connected, it wraps the binder, shows the
 * current status count and registers the activity's callback for later changes. If any of those
 * calls throws, the activity's service reference is cleared to null.
 */
package com.garsadex.vpn.client.phone;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garsadex.vpn.client.service.mdm.MdmManagerStub;
import com.garsadex.vpn.client.service.utils.logger.Log;

class AboutActivityConnection implements ServiceConnection {
    final AboutActivity activity;

    AboutActivityConnection(AboutActivity aboutActivity) {
        activity = aboutActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.mdmService = MdmManagerStub.asInterface(service);

        if (activity.mdmService != null) {
            try {
                int unreadCount = activity.mdmService.getStatus();
                activity.updateState(unreadCount);
                activity.mdmService.registerQuotaListener(activity.unreadCountCallback);
            } catch (Exception e) {
                // Cleared so the activity does not keep a service it could not read from or
                // register with.
                activity.mdmService = null;
                Log.logErrorThrowable("AboutActivity", "get unread count fail", e);
            }
        }
    }

    /**
     * Leaves activity.mdmService as it is when the connection drops.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
