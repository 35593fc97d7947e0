/*
 * A single-finger gesture listener that turns touches into remote mouse actions or view panning.
 * Its public state fields are shared: TouchGestureHandler resets them on each first touch and sets
 * gestureState, and LongPressTask sets the LMB bit when the one-second timer fires. A tap or
 * double tap sets the click position. A scroll past the touch slop either sends mouse moves, after
 * a long press in cursor mode 0, or drags the view. A fling moves the view. Taps and scrolls are
 * handled only in the one-touch state, and only once 300 ms have passed since the last recorded
 * event time.
 */
package com.garsadex.vpn.rdp.util.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garsadex.vpn.client.rdp.session.RdpView;
import com.garsadex.vpn.rdp.util.DensityUtil;

import java.util.Timer;

public class RdpGestureListener extends GestureDetector.SimpleOnGestureListener {

    public static final int GESTURE_STATE_NONE = 0; // 未输入手势
    public static final int GESTURE_STATE_ONE_TOUCH = 1; // 单触点手势
    public static final int GESTURE_STATE_TWO_TOUCH = 2; // 两触点手势
    public static final int GESTURE_STATE_THREE_TOUCH = 3; // 三触点手势

    /**
     * These are bit flags that are ORed into buttonMask, and several can be set at once.
     */
    public static final int BUTTON_MASK_LMB = 1; // 长按状态
    public static final int BUTTON_MASK_RMB = 2; // 长按后已发送按下
    public static final int BUTTON_MASK_PRESSED = 4; // 已移动或多点触控
    public static final int BUTTON_MASK_DRAGGING = 8; // 已发送鼠标操作

    public int gestureState = GESTURE_STATE_NONE; // 手势输入状态
    /**
     * This mask is cleared to 0 on each first finger down.
     */
    public int buttonMask = 0; // 按钮掩码
    public boolean moved = false; // 指针是否移动过
    public float downX = 0.0f;// 手指首次按下位置
    public float downY = 0.0f;
    public float deltaX = 0; // 移动过位置
    public float deltaY = 0;
    public int tapCount = 0; // 点击次数

    RdpView session = null; // 远程桌面会话控制器
    private long lastEventTime = 0; // 最后一次鼠标事件时间
    private Timer longPressTimer = null; // 长按定时器
    private LongPressTask pressTask = null;
    /**
     * The value starts in dp and the constructor converts it to pixels.
     */
    private int touchSlop = 6; // 触点移动距离
    
    public RdpGestureListener(RdpView session) {
        this.session = session;
        this.touchSlop = DensityUtil.dpToPx(this.session.getContext(), this.touchSlop);
    }

    // 手势事件和定时器都需要登记触发时间，用以抑制大部分的手势事件
    public void setLastEventTime(long lastEventTime) {
        this.lastEventTime = lastEventTime;
    }

    /*
     * 开始长按
     */
    public void startLongPressTimer(float offsetX, float offsetY) {
        // The task fires once after 1000 ms on a new Timer thread.
        pressTask = new LongPressTask(this, offsetX, offsetY);
        longPressTimer = new Timer();
        longPressTimer.schedule(pressTask, 1000);
        session.notifyMove(true, (int) offsetX, (int) offsetY);
    }

    /*
     * 中止长按操作
     */
    public void cancelLongPressTimer() {
        // The session is notified only when a timer was actually running, so repeated calls send
        // notifyMove(false) once.
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
            session.notifyMove(false,0,0);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Taps within 300 ms of the last recorded event are ignored, as are taps while more than
        // one finger is down.
        if (gestureState == GESTURE_STATE_ONE_TOUCH
                && event.getEventTime() - lastEventTime > 300) {
            session.setClickPosition(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        if (gestureState == GESTURE_STATE_ONE_TOUCH
                && event.getEventTime() - this.lastEventTime > 300) {
            // onDoubleTapEvent also receives MOVE events, and only DOWN and UP set the click
            // position.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_UP)
                session.setClickPosition(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        if (gestureState == GESTURE_STATE_ONE_TOUCH
                && e2.getEventTime() - lastEventTime >= 300) {
            deltaX = e2.getX() - downX;
            deltaY = e2.getY() - downY;

            // Once the slop is exceeded, moved stays true, and every later scroll in this gesture
            // is handled without checking the slop again.
            if (moved || (Math.abs(deltaX) > touchSlop)
                    || Math.abs(deltaY) > touchSlop) {
                moved = true;

                // The first movement after a long press sets RMB and sends a single press at the
                // original down point.
                if ((buttonMask & BUTTON_MASK_LMB) != 0
                        && (buttonMask & BUTTON_MASK_RMB) == 0) {
                    buttonMask |= BUTTON_MASK_RMB;
                    if (pressTask != null) {
                        pressTask.notifyPress();
                    }
                }
                buttonMask |= BUTTON_MASK_PRESSED;

                /*
                 *  处理拖动事件
                 */
                cancelLongPressTimer();

                // Left-button state in cursor mode 0 turns the finger movement into remote mouse
                // moves, which gives a drag.
                if ((buttonMask & BUTTON_MASK_LMB) != 0 
                        && session.getCursorMode() == 0) {
                    session.sendMouseMove(MotionEvent.ACTION_MOVE, e2.getX(), e2.getY());
                }

                else if ((buttonMask & BUTTON_MASK_DRAGGING) == 0) {
                    // Otherwise the view pans by the scroll distance, unless a long-press release
                    // has already been sent.
                    session.dragBy(distanceX, distanceY);
                }
            }
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // A fling is ignored after a long press or when the cursor mode is not 0.
        if ((buttonMask & BUTTON_MASK_LMB) == 0
                && session.getCursorMode() == 0) {
            session.moveBy(velocityX, velocityY);
        }
        return true;
    }

}
