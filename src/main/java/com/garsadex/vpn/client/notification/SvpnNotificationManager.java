/*
 * Shows and hides one ongoing status notification for the VPN session, with id 101. It registers
 * with the session's event bus in init. A SessionTokenEvent for workspace type 0 cancels the
 * notification, and any other type calls refresh, which posts the current VpnStatus. Outside BYOD
 * builds a status is only posted while the launcher token's workspace type is 1. Each status maps
 * to a text and a small icon, tapping opens the welcome activity, and VPN_STATUS_NONE or an
 * unmapped status posts nothing.
 */
package com.garsadex.vpn.client.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.garsadex.vpn.client.event.session.SessionTokenEvent;
import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.launcher.LauncherModel;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.phone.WelcomeActivity;
import com.garsadex.vpn.client.phone.WelcomeActivity_BYOD;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.l3vpn.service.VpnStatus;

public class SvpnNotificationManager {

    /**
     * Every post and cancel uses this id, so a new status replaces the previous notification.
     */
    private static final int NOTIFY_ID = 101;
    private boolean initialized;
    private Context appContext;
    private NotificationManagerCompat notificationManager;
    private SvpnModel vpnStatusSource;
    private AWorkAppState workspaceManager;
    private boolean notificationShown;

    /**
     * Runs through the holder, so the first getInstance call also initializes from the application
     * context; later init calls return early.
     */
    SvpnNotificationManager() {
        initialized = false;
        notificationShown = false;
        init(SFApplication.getContext());
    }

    public static SvpnNotificationManager getInstance() {
        return SvpnNotificationManagerHolder.INSTANCE;
    }

    public void init(Context appContext) {
        if (initialized) {
            return;
        }
        // Keeps the application context, so no activity passed in is held by the singleton.
        this.appContext = appContext.getApplicationContext();
        notificationManager = NotificationManagerCompat.from(this.appContext);
        vpnStatusSource = AWorkAppState.getInstance().getSvpnSession();
        workspaceManager = AWorkAppState.getInstance();

        // Registered last, after every field that event handlers read has been set.
        vpnStatusSource.getEventBus().register(this);
        initialized = true;
    }

    public void refresh() {
        onVpnStatusChanged(vpnStatusSource.getVpnStatus());
    }

    public void onVpnStatusChanged(VpnStatus vpnStatus) {
    	// BYOD builds skip the workspace check; other builds post nothing unless the secure
    	// workspace is active.
    	if(!EMMUtils.isByodVersion() && !isInSecureWorkspace()) {
    		Log.logDebug("SvpnNotificationManager", "dont' show svpn notification when not in secure workspace");
    		return ;
    	}
    	
        // notificationShown becomes true after any status other than NONE, even one that
        // showNotification ignores.
        if (vpnStatus != VpnStatus.VPN_STATUS_NONE) {
            showNotification(vpnStatus);
            notificationShown = true;
        }
    }

    public void hideNotification() {
        // Cancels only once; a second hide without a new post does nothing.
        if (notificationShown) {
            notificationShown = false;
            notificationManager.cancel(NOTIFY_ID);
        }
    }

    private boolean isInSecureWorkspace() {
        // A missing launcher model counts as not being in the secure workspace.
        return workspaceManager.getLauncherModel() != null && LauncherModel.getWorkspaceType(workspaceManager.getLauncherModel().getToken()) == 1;
    }

    public void onEventMainThread(SessionTokenEvent sessionTokenEvent) {
    	// Type 0 hides; any other type goes through refresh, which still applies the type-1 check
    	// outside BYOD builds.
    	if (LauncherModel.getWorkspaceType(sessionTokenEvent.getToken()) == 0) {
            Log.logError("SvpnNotificationManager", "hide svpn notification when in personal workspace");
            hideNotification();
        } else {
            Log.logError("SvpnNotificationManager", "show svpn notification when in secure workspace");
            refresh();
        }
    }

    private void showNotification(VpnStatus vpnStatus) {
        if (null == notificationManager || null == appContext) {
            throw new IllegalStateException("SvpnNotificationManager not init yet");
        }
        // From Android 8 a notification without a channel is not shown.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            ((android.app.NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new android.app.NotificationChannel("svpn_status",
                            appContext.getString(R.string.app_name), android.app.NotificationManager.IMPORTANCE_LOW));
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "svpn_status");
        // On API 26 and later the channel's low importance governs how the notification appears;
        // PRIORITY_MAX only applies on older versions.
        builder.setContentTitle(appContext.getString(R.string.app_name))
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.icon))
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX);

        Log.logError("SvpnNotificationManager", "cur vpnstatus is " + vpnStatus.getCode());
        switch (vpnStatus) {
            case VPN_STATUS_CONNECTED:
                builder.setContentText(appContext.getString(R.string.svpn_status_online))
                        .setSmallIcon(R.drawable.notification_online);
                break;
            case VPN_STATUS_DISCONNECTED:
                builder.setContentText(appContext.getString(R.string.svpn_status_offline))
                        .setSmallIcon(R.drawable.notification_offline);
                break;
            // Initialising and reconnecting share the connecting text and the offline icon.
            case VPN_STATUS_INIT:
            case VPN_STATUS_RECONNECTING:
                builder.setContentText(appContext.getString(R.string.svpn_status_connecting))
                        .setSmallIcon(R.drawable.notification_offline);
                break;
            case VPN_STATUS_EXIT:
                builder.setContentText(appContext.getString(R.string.svpn_status_exit))
                        .setSmallIcon(R.drawable.notification_offline);
                break;
            // Any other status leaves the current notification unchanged.
            default:
                return;
        }
           
        final Intent intent = new Intent();
        if (EMMUtils.isByodVersion()) {
            intent.setClass(appContext, WelcomeActivity_BYOD.class);
        } else {
        	intent.setClass(appContext, WelcomeActivity.class);
        }
        // Request code 0 with an immutable intent; the tap always opens the same welcome activity
        // chosen above.
        builder.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        final Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps the notification from being removed when the user clears all
        // notifications.
        notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
        notificationManager.notify(NOTIFY_ID, notification);
    }
}
