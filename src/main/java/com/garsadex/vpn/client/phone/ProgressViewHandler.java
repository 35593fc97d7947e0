/*
 * Times ProgressView's looping progress through messages. Message 1 starts the loop, message 2
 * repeats itself every loopInterval while loopStarted is true, and message 3 stops it. A weak
 * reference keeps pending messages from holding the view.
 */
package com.garsadex.vpn.client.phone;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ProgressViewHandler extends Handler {
    private WeakReference<ProgressView> viewRef;

    ProgressViewHandler(ProgressView view) {
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        ProgressView progressView = viewRef.get();
        if (progressView == null) {
            return;
        }
        switch (msg.what) {
            // 开始计时,启动循环
            case 1:
                progressView.handler.sendEmptyMessage(2);
                break;
            // 循环增长进度
            case 2:
                // Clearing loopStarted ends the chain: the next pending message 2 still arrives
                // but neither increments nor reposts.
                if (progressView.loopStarted) {
                    progressView.incrementProgress(progressView.loopStep);
                    sendEmptyMessageDelayed(2, progressView.loopInterval);
                }
                break;
            // arg1为1时填满圆弧,停止动画计时
            case 3:
                if (1 == msg.arg1) {
                    progressView.fillProgress();
                }
                // loopStarted is cleared whether or not the arc was filled, so a message 3 with
                // arg1 other than 1 stops the loop at its current value.
                progressView.loopStarted = false;
                break;
            default:
                break;
        }
    }
}
