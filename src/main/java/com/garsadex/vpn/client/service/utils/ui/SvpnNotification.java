/*
 * Posts one fixed-id status notification that shows an online or offline icon and text. The first
 * call on an instance builds the notification. That build picks the tap target from the login
 * state and, on Android 8 and later, creates the channel it needs. Later calls only update time,
 * icon and ticker on the cached object and post it again under the same id.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ConnectActivity;
import com.garsadex.vpn.client.phone.WelcomeActivity;
import com.garsadex.vpn.client.phone.WelcomeActivity_BYOD;
import com.garsadex.vpn.client.service.emm.EMMUtils;

@Deprecated
public class SvpnNotification {

    private static int iconResId = R.drawable.notification_online;
    private static int messageResId = R.string.svpn_status_online;
    private static int titleResId = R.string.app_name;
    private static int fallbackIconResId = R.drawable.notification_offline;
    private static int fallbackMessageResId = R.string.svpn_status_offline;

    private Context context;
    private Notification notification = null;

    public SvpnNotification(Context ctx) {
        context = ctx;
    }

    public void showNotification(boolean isLogin, boolean isWifi) {
        int ic;
        int msg;

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The current notification with this id is removed before the new one is posted with
        // nm.notify.
        nm.cancel(0x1001);

        // The online icon and text need both a login and Wi-Fi; any other combination shows the
        // offline ones.
        if (isLogin && isWifi) {
            ic = iconResId;
            msg = messageResId;
        } else {
            ic = fallbackIconResId;
            msg = fallbackMessageResId;
        }

        long when = System.currentTimeMillis();

        Intent intent;
        PendingIntent pdi;

        // Content text and tap target are fixed when the notification is first built; later calls
        // keep them even if isLogin has changed.
        if (notification == null) {
            // Without a login, a tap opens ConnectActivity; with one, it opens a welcome activity,
            // the BYOD one when EMMUtils reports a BYOD version.
            if (!isLogin) {
                intent = new Intent(context, ConnectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                if (EMMUtils.isByodVersion()) {
                    intent = new Intent(context, WelcomeActivity_BYOD.class);
                } else {
                    intent = new Intent(context, WelcomeActivity.class);
                }
            }

            pdi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder mBuilder = new Notification.Builder(context);
            // From Android 8 a notification without a channel is not shown.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(new android.app.NotificationChannel("svpn_status",
                        context.getText(titleResId), NotificationManager.IMPORTANCE_LOW));
                mBuilder.setChannelId("svpn_status");
            }
            mBuilder.setContentTitle(context.getText(titleResId))
                    .setContentText(context.getText(msg))
                    .setContentIntent(pdi)
                    .setWhen(when)
                    .setSmallIcon(ic)
                    .setTicker(context.getString(msg));

            notification = mBuilder.build();

            // Assignment replaces any flags the builder set, and FLAG_NO_CLEAR keeps the user from
            // clearing the notification.
            notification.flags = Notification.FLAG_NO_CLEAR;
        } else {
            notification.when = when;
            notification.icon = ic;
            notification.tickerText = context.getString(msg);
        }

        nm.notify(0x1001, notification);
    }

}
