package com.garsadex.vpn.client.service.utils;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a TimerCallback on a named background thread, first after a delay and then at a fixed
 * period, until stop() is called.
 */
public class RepeatingTimer {

    private static final String TAG = "RepeatingTimer";

    private final String name;
    private Timer timer;
    private TimerCallback callback;

    public RepeatingTimer(String name) {
        this.name = name;
    }

    /**
     * Starts the callback; a timer that is already running is restarted.
     */
    public synchronized void start(TimerCallback callback, long delayMs, long periodMs) {
        stop();
        this.callback = callback;
        timer = new Timer(name, true);
        timer.schedule(new CallbackTask(this, callback), delayMs, periodMs);
    }

    /**
     * Restarts the callback given to start() with a new delay and period. Does nothing before
     * start().
     */
    public synchronized void reschedule(long delayMs, long periodMs) {
        if (callback == null) {
            return;
        }
        start(callback, delayMs, periodMs);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized boolean isRunning() {
        return timer != null;
    }

    /**
     * Runs the callback, so that an exception does not end the timer thread.
     */
    static final class CallbackTask extends TimerTask {
        private final RepeatingTimer owner;
        private final TimerCallback callback;

        CallbackTask(RepeatingTimer owner, TimerCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                callback.onTimer();
            } catch (Exception e) {
                Log.logErrorThrowable(TAG, "timer " + owner.name + " callback failed", e);
            }
        }
    }
}
