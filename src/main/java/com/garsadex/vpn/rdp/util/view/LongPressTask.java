/*
 * A one-shot TimerTask that RdpGestureListener schedules for a long press. When it fires on the
 * Timer's thread, it sets the LMB bit and ends the gesture notification. notifyPress later sends
 * the mouse-down at the point where the finger first touched.
 */
package com.garsadex.vpn.rdp.util.view;

import android.view.MotionEvent;

import java.util.TimerTask;

class LongPressTask extends TimerTask
{

    final RdpGestureListener listener;
    private float downX = 0.0f;
    private float downY = 0.0f;

    public LongPressTask(RdpGestureListener listener, float downX, float downY)
    {
        super();
        this.listener = listener;
        this.downX = downX;
        this.downY = downY;
    }

    @Override
    public void run()
    {
        // 进入长按状态
        listener.buttonMask |= RdpGestureListener.BUTTON_MASK_LMB;

        listener.session.notifyGestureEnd();
    }

    // 在长按位置发送鼠标按下
    public void notifyPress()
    {
        // This uses the down position captured when the timer started, not the current finger
        // position.
        listener.session.sendMouseMove(MotionEvent.ACTION_DOWN, this.downX, this.downY);
    }

}
