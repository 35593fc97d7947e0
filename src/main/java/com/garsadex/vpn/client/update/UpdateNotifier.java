/*
 * Shows a single update notification that opens VersionUpdateActivity, keeps its title, content
 * and version, and reposts it on a timer through DelayedNotifyTask until dismiss is called.
 * Posting and cancelling use one fixed tag and id, so a new notice replaces the old one.
 * cancelNotification removes both the notice and any pending repost. Both public methods are
 * synchronized on the one shared instance.
 */
package com.garsadex.vpn.client.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.vpn.client.phone.setting.VersionUpdateActivity;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class UpdateNotifier {
    private static UpdateNotifier instance = null;
    private NotificationManager notificationManager;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    UpdateMessage pendingUpdate;
    private Runnable delayedNotify = new DelayedNotifyTask(this);
    /**
     * Delay before the notice is reposted, in milliseconds.
     */
    private int delayMillis = 86400000;

    private UpdateNotifier() {
        context = SFApplication.getContext();
    }

    public static synchronized UpdateNotifier getInstance() {
        if (instance == null) {
            instance = new UpdateNotifier();
        }
        return instance;
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            // Looked up once and reused; each method that touches notificationManager calls this
            // first.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public synchronized void showNotification(String title, String content, String version) {
        Log.logInfoFormat("Updater", "post update msg, %s", content);
        getNotificationManager();
        // Clearing first keeps at most one notice and one scheduled repost, even when the delayed
        // task calls back into this method.
        cancelNotification();
        Intent intent = new Intent(context, VersionUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 134217728 | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder updateBuilder = new Notification.Builder(context);
        // From Android 8 a notification without a channel is not shown.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            // Creating the channel on each post does not duplicate it, because a channel whose id
            // already exists is kept.
            notificationManager.createNotificationChannel(new android.app.NotificationChannel("update_notify",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            updateBuilder.setChannelId("update_notify");
        }
        Notification notification = updateBuilder.setContentTitle(title).setContentText(content).setTicker(content)
        .setContentIntent(activity).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.notification_online).build();
        notification.flags = 24;
        // Asks for the default sound and lights here, and the default vibration on the next line.
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify("update_notify_tag", 10000, notification);
        // Stored so that DelayedNotifyTask can rebuild the same notice later; dismiss leaves it
        // set.
        pendingUpdate = new UpdateMessage(title, content, version);
        // The notice is posted again after delayMillis (one day) until it is dismissed.
        handler.postDelayed(delayedNotify, delayMillis);
    }

    private void cancelNotification() {
        getNotificationManager();
        notificationManager.cancel("update_notify_tag", 10000);
        handler.removeCallbacks(delayedNotify);
    }

    public synchronized void dismiss() {
        cancelNotification();
    }
}
