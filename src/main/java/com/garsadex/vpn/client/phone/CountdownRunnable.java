/*
 * Advances a resend countdown on the button held by CountdownTask, using the button's tag as the
 * counter; the tag must already hold an Integer before the first run.
 */
package com.garsadex.vpn.client.phone;

import android.widget.Button;

import com.garsadex.vpn.client.awork.std.R;

import java.util.Locale;

class CountdownRunnable implements Runnable {
    final CountdownTask task;

    CountdownRunnable(CountdownTask countdownTask) {
        this.task = countdownTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Example: tag 3 becomes 2 and the text reads label(2); tag 1 becomes 0, which restores
        // the plain label, enables the button and cancels the task.
        int intValue = ((Integer) this.task.button.getTag()).intValue() - 1;
        if (intValue > 0) {
            Button button = this.task.button;
            Locale locale = Locale.getDefault();
            Object[] objArr = new Object[2];
            objArr[0] = this.task.activity.getString(R.string.sms_auth_obtain_again);
            objArr[1] = Integer.valueOf(intValue);
            button.setText(String.format(locale, "%s(%d)", objArr));
        } else {
            this.task.button.setText(R.string.sms_auth_obtain_again);
            this.task.button.setEnabled(true);
            this.task.cancel();
        }
        this.task.button.setTag(Integer.valueOf(intValue));
    }
}
