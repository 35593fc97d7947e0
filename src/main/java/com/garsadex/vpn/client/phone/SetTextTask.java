/*
 * Replaces the whole intercept-info text instead of appending to it, then scrolls the view to the
 * bottom. It must run on the UI thread.
 */
package com.garsadex.vpn.client.phone;

/**
 *
 * 任务类，设置文本
 */
class SetTextTask implements Runnable {
    final NetworkInterceptInfoActivity activity;
    final String text;
    SetTextTask(NetworkInterceptInfoActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.infoText.setText(text);
        activity.scrollToBottom();
    }
}
