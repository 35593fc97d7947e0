package com.garsadex.vpn.client.phone.setting.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast on the main thread for ToastUtils.
 */
class ToastShowRunnable implements Runnable {

    ToastShowRunnable(final Context context, final String text, final int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    final Context context;

    final String text;

    final int duration;

    @Override
    public void run() {
        Toast.makeText(context, text, duration).show();
    }
}
