/*
 * Timer task that, each time it fires, posts a CountdownRunnable to AuthActivity's UI thread,
 * because the button it changes may only be updated on that thread.
 */
package com.garsadex.vpn.client.phone;

import android.widget.Button;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final AuthActivity activity;
    Button button;

    CountdownTask(AuthActivity authActivity, Button button) {
        this.activity = authActivity;
        this.button = button;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        this.activity.runOnUiThread(new CountdownRunnable(this));
    }
}
