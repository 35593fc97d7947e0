/*
 * Delayed check that fires a long click on a ProgressButton only if the button is still pressed
 * and has a parent when this runs. The button must also not have been attached to a window again
 * since recordAttachCount, so call that method before scheduling the check.
 */
package com.garsadex.vpn.client.phone.appstore;

/**
 * 长按事件tip runnable
 */
class LongPressRunnable implements Runnable {

    private int attachCount;

    final ProgressButton button;

    LongPressRunnable(ProgressButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        if (button.isPressed() && button.getParent() != null
                && attachCount == button.windowAttachCount()) {
            if (button.performLongClick()) {
                button.longClickFired = true;
            }
        }
    }

    public void recordAttachCount() {
        attachCount = button.windowAttachCount();
    }
}
