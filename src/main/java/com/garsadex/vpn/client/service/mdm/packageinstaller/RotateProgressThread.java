/*
 * Background ticker for the install progress spinner: every 60 ms it sends message 0 to the
 * activity's handler, which turns the ring. It holds the activity only weakly. A collected
 * activity therefore just stops receiving ticks, while the loop keeps running until stopRotating
 * is called.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.lang.ref.WeakReference;

/**
 * 用于让安装时的环形进度条转动起来的线程；
 */
class RotateProgressThread extends Thread {

    private WeakReference<InstallAppProgressActivity> activityRef = null;
    private volatile boolean running = false;
    private volatile boolean stopped = false;

    /**
     * 构造函数，初始化显示activity的弱引用
     * @param activity 显示activity
     */
    public RotateProgressThread(InstallAppProgressActivity activity) {
        super("RotateInstallProgressThread");
        this.activityRef = new WeakReference<InstallAppProgressActivity>(activity);
    }

    /**
     *   每60毫秒让Activity中的Handler发一个消息，由Handler计算角度转动进度圈
     */
    @Override
    public void run() {
        running = true;
        while (running && !stopped) {
            try {
                sleep(60L);
            } catch (Exception e) {
                Log.logErrorThrowable("RotateInstallProgressThread", "Sleep fail!", e);
            }
            InstallAppProgressActivity activity = activityRef.get();
            if (activity != null) {
                activity.handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 将线程运行标志置为false，停止转动
     */
    public void stopRotating() {
        // The loop tests these flags only before each sleep, so one more tick can still be sent
        // after stopping.
        stopped = true;
        running = false;
    }
}
