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
import com.garsadex.vpn.client.service.mdm.MdmResourceUtil;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Process-wide holder of the single update notification, using the tag and id pair used by notify
 * and cancel.
 */
public class UpdateNotifier {
    private static UpdateNotifier instance = null;
    private NotificationManager notificationManager;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    UpdateMessage pendingUpdate;
    private Runnable delayedNotify = new DelayedNotifyTask(this);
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
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * The previous notification and any queued delayed repost are removed first, so at most one
     * update notice exists.
     */
    public synchronized void showNotification(String str, String str2, String str3) {
        Log.logInfoFormat("Updater", "post update msg, %s", str2);
        getNotificationManager();
        cancelNotification();
        Intent intent = new Intent(context, VersionUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, 134217728);
        Notification notification = new Notification.Builder(context).setContentTitle(str).setContentText(str2).setTicker(str2)
        .setContentIntent(activity).setWhen(System.currentTimeMillis()).setSmallIcon(MdmResourceUtil.getDrawableId(context, "notification_online")).build();
        notification.flags = 24;
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The tag and id must match cancelNotification, or older notices would stay visible.
        notificationManager.notify("update_notify_tag", 10000, notification);
        // Stored after posting so DelayedNotifyTask can post the same message again.
        pendingUpdate = new UpdateMessage(str, str2, str3);
    }

    private void cancelNotification() {
        getNotificationManager();
        notificationManager.cancel("update_notify_tag", 10000);
        // Also drops any pending delayed repost, not just the visible notification.
        handler.removeCallbacks(delayedNotify);
    }

    public synchronized void dismiss() {
        cancelNotification();
    }
}
