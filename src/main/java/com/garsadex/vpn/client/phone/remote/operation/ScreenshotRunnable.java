/*
 * Defers a ScreenshotActivity's captureImage call into a Runnable, so the capture can run wherever
 * a Runnable is queued or posted.
 */
package com.garsadex.vpn.client.phone.remote.operation;

class ScreenshotRunnable implements Runnable {

    final ScreenshotActivity activity;

    ScreenshotRunnable(ScreenshotActivity screenshotActivity) {
        this.activity = screenshotActivity;
    }

    @Override
    public void run() {
        activity.captureImage();
    }

}
