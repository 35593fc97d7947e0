package com.garsadex.vpn.client.phone.setting.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short helpers that show a toast from a string or a string resource. Callers run on the main
 * thread as well as on worker and binder threads, so a toast asked for off the main thread is
 * posted to the main looper.
 */
public class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    public static void showToast(Context context, int resId) {
        showText(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastById(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showLongToast(Context context, int resId) {
        showText(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, String text) {
        showText(context, text, Toast.LENGTH_LONG);
    }

    /**
     * Shows the error message held by a string resource.
     */
    public static void showErrorRes(Context context, int resId) {
        showToast(context, resId);
    }

    private static void showText(Context context, String text, int duration) {
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, duration).show();
        } else {
            MAIN_HANDLER.post(new ToastShowRunnable(appContext, text, duration));
        }
    }
}
