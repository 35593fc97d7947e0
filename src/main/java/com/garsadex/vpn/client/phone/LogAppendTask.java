/*
 * Appends text plus a single "\n" to the engineer log view. Unlike LogAppendFormattedTask, it does
 * not scroll the view afterwards.
 */
package com.garsadex.vpn.client.phone;

/**
 *
 * 任务类，追加日志
 */
class LogAppendTask implements Runnable {
    final RealTimeLogActivity activity;
    final String text;
    LogAppendTask(RealTimeLogActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        activity.engineerLogText.append(text + "\n");
    }
}
