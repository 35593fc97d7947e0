/*
 * Appends one line of text plus "\n\r" to the intercept-info text view and then scrolls it down.
 * Because it touches views, it has to run on the UI thread.
 */
package com.garsadex.vpn.client.phone;

/**
 *
 * 任务类，追加文本
 */
class AppendTextTask implements Runnable {
    final NetworkInterceptInfoActivity activity;
    final String text;
    AppendTextTask(NetworkInterceptInfoActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.infoText.append(text + "\n\r");
        activity.scrollToBottom();
    }
}
