/*
 * Main-thread side of the spinner: each message 0 applies the current angle to the activity's
 * progress view and then advances it by 10 degrees.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

import android.os.Handler;
import android.os.Message;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.lang.ref.WeakReference;

/**
 *   RotationHandler，用于计算角度，动画旋转环形进度条
 */
class RotationHandler extends Handler {
    float rotation = 0f;
    WeakReference<InstallAppProgressActivity> activityRef;

    /**
     * 构造函数，保存弱引用
     * @param activity
     */
    public RotationHandler(InstallAppProgressActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 处理Thread传递过来的消息，转动环形圈
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        InstallAppProgressActivity activity = activityRef.get();
        switch (msg.what) {
            case 0:
                if (activity != null) {
                    activity.progressView.setRotation(rotation);
                }
                // The angle is applied before this wrap check, so the view sees 0, 10, up to 360,
                // then 370, then 10 again, and 370 looks the same as 10. At one tick per 60 ms, a
                // full turn takes 36 ticks, about 2.2 seconds.
                if (rotation > 360f) {
                    rotation = 0f;
                }
                rotation += 10f;
                break;
            default:
                Log.logError("RotationHandle", "not handle this msg");
                break;
        }
    }
}
