/*
 * Gives the audio channel a thread-safe front end over an AudioHandler that runs on its own
 * HandlerThread. Each public call takes the object lock, updates state and the enabled flag, and
 * turns them into handler messages. Because the handler's read loop holds its thread, every call
 * that posts a message also calls stopReading so the message gets processed. state goes from 0 to
 * 1 on start, from 1 to 2 on stop, and to 3 on close, after which every method returns without
 * touching the handler.
 */
package com.garsadex.vpn.rdp.proto.channels.audin;

import android.os.HandlerThread;
import android.os.Message;

import com.garsadex.vpn.client.service.utils.logger.Log;

public class AudioRecorder {
    // 线程
    private HandlerThread thread  = null;
    private AudioHandler  handler = null;
    private AudinChannel  channel = null;

    /**
     * Tracks pause and resume apart from state, so start while paused records state 1 but opens
     * nothing until resume.
     */
    private boolean enabled = true;
    private int     state   = 0; // 1: recording, 2: stopped, 3: closed

    public AudioRecorder(AudinChannel audinChannel) {
        channel = audinChannel;
        thread = new HandlerThread(String.format("rdpsnd [@%h]", this));
        thread.start();
        handler = new AudioHandler(thread.getLooper(), channel);
    }

    private void setState(int newState) {
        state = newState;
    }

    public void resume() {
        synchronized (this) {
            enabled = true;

            if (state == 1) {
                // Skips a duplicate open if one is already queued.
                if (!handler.hasMessages(2)) {
                    handler.sendEmptyMessage(2);
                }
                handler.stopReading();
            }
        }
    }

    public void pause() {
        synchronized (this) {
            enabled = false;
            if (state == 1) {
                // Drops a queued open so it cannot restart capture after the stop.
                handler.removeMessages(2);
                if (!handler.hasMessages(3)) {
                    handler.sendEmptyMessage(3);
                }
                handler.stopReading();
            }
        }
    }

    public void start() {
        Log.logDebug("AudinRecorder", "start sound recorder.");
        synchronized (this) {
            if (state != 3) {
                // 开始录音
                setState(1);
                if (enabled && !handler.hasMessages(2)) {
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }

    public void stop() {
        Log.logDebug("AudinRecorder", "stop sound recorder.");
        synchronized (this) {
            if (state == 1) {
                setState(2);
                // Clears pending open and shutdown requests before queuing the stop.
                handler.cancelMessages();
                if (!handler.hasMessages(3)) {
                    handler.sendEmptyMessage(3);
                }
                handler.stopReading();
            }
        }
    }

    public void close() {
        Log.logDebug("AudinRecorder", "begin close recorder.");

        synchronized (this) {
            if (state == 3) {
                return;
            }

            setState(3);
            // 清消息
            handler.cancelMessages();

            if (!handler.hasMessages(4)) {
                handler.sendEmptyMessage(4);
            }
            handler.stopReading();

            // 等待线程结束
            try {
                // Waits for the shutdown message to quit the looper, which ends the thread.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // 释放对象
            thread = null;
            // Later calls see state 3 first and return, so none reach this null handler.
            handler = null;
        }
        Log.logDebug("AudinRecorder", "exit success.");
    }

    public void postFormat(int format, byte[] buf) {
        // Format -1 is ignored. Older open and format messages are removed so only the newest
        // format applies. While recording is started and enabled an open follows it, since the
        // removed open, or one that ran before any format, created no recorder for the format
        // message to reopen.
        if (format != -1) {
            synchronized (this) {
                if (state == 3) {
                    return;
                }
                // 清理歷史的消息
                handler.removeMessages(2);
                handler.removeMessages(1);

                // 生成最新消息
                Message msg = Message.obtain(handler);
                msg.what = 1;
                msg.arg1 = format;
                msg.obj = buf;
                handler.sendMessage(msg);
                if (state == 1 && enabled) {
                    handler.sendEmptyMessage(2);
                }
                handler.stopReading();
            }
        }
    }
}
