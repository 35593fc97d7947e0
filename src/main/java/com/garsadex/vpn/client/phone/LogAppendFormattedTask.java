/*
 * Appends one entry to the real-time log view, followed by "\n\r", and then scrolls that log to
 * the bottom.
 */
package com.garsadex.vpn.client.phone;

import java.util.Locale;

/**
 *
 * 任务类，显示日志
 */
class LogAppendFormattedTask implements Runnable {
    final RealTimeLogActivity activity;
    final String text;
    LogAppendFormattedTask(RealTimeLogActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        String next = "\n\r";
        // The text is passed as a %s argument and not as the format string, so a '%' inside it is
        // printed as-is. For example, "50%" becomes "50%\n\r".
        activity.realLogText.append(String.format(Locale.getDefault(),
                "%s"+next, text));
        activity.scrollToBottom();
    }
}
