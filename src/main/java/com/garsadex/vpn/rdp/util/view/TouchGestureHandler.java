/*
 * Turns raw touch events into remote desktop actions by the number of pointers. One finger goes to
 * RdpGestureListener's state and a GestureDetector. Two fingers give wheel scrolling, pinch zoom,
 * or wheel scrolling with one finger anchored. Three fingers give a tap that calls
 * notifyScaleBegin. Events with four or more pointers are not consumed. Two timestamps link the
 * modes: a three-finger tap blocks two-finger moves for 200 ms, and each multi-finger release
 * stamps the listener so that single-finger gestures are suppressed for 300 ms.
 */
package com.garsadex.vpn.rdp.util.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garsadex.vpn.client.rdp.session.RdpView;
import com.garsadex.vpn.rdp.util.DensityUtil;

/*
 * 手势处理器，负责将多点触控事件转换成相应的RDP协议操作
 */
public class TouchGestureHandler
{

    // 双指手势模式
    private static final int MODE_SCROLL = 1; // 双指上下滚动
    /**
     * The mode values are bit flags, and 0x0C covers MODE_SCROLL_H and MODE_SCROLL_V.
     */
    private static final int MODE_ZOOM = 2; // 双指缩放
    private static final int MODE_SCROLL_H = 4; // 一指固定，另一指横向滚动
    private static final int MODE_SCROLL_V = 8; // 一指固定，另一指纵向滚动

    /**
     * This value is converted to pixels each time it is used.
     */
    private static final float SCROLL_FRAGMENT_WIDTH = 32.0f; // 每次滚轮事件对应的移动距离(dp)

    private RdpView session = null; // 会话实例
    private GestureDetector gestureDetector = null; // 单点触控手势处理
    private RdpGestureListener listener = null; // 单点触控监听器

    // 各触点按下时的位置
    private float startX[] = new float[] { 0, 0 };
    /**
     * Index 0 is the first pointer and index 1 the second, and both are recorded on the second
     * finger's down.
     */
    private float startY[] = new float[] { 0, 0 };
    // 前一次各触点更新时的位置
    private float prevX[] = new float[] { 0, 0 };
    /**
     * In the one-finger scroll modes, prevX[1] and prevY[1] move only in whole fragments, so any
     * distance left over carries into the next move.
     */
    private float prevY[] = new float[] { 0, 0 };
    /**
     * Reset to the current finger distance on each second-finger down, and the zoom ratio of each
     * move is taken relative to it.
     */
    private float prevSpan = 1.0f; // 前一次两触点间的距离
    // 缩放时两触点的中心位置
    private float focusX = 0.0f;
    private float focusY = 0.0f;
    /**
     * In wheel-scroll mode this position advances in whole fragment steps, so any sub-fragment
     * remainder carries into the next move.
     */
    private float anchorY = 0.0f; // 垂直滚动的参考位置
    // 最后一次三指轻点的时间
    private long lastGestureEndTime = 0;
    /**
     * Compared with lastGestureEndTime so that a two-finger tap close to a three-finger tap does
     * not end scaling.
     */
    private long pointerUpTime = 0; // 最后一次双指轻点的Pointer Up事件时间

    // 双指手势模式
    private int gestureMode = 0;

    public TouchGestureHandler(RdpView session)
    {
        this.session = session;
        this.listener = new RdpGestureListener(session);
        this.gestureDetector = new GestureDetector(listener);
        // The detector's own long press is turned off because RdpGestureListener runs a separate
        // one-second timer.
        this.gestureDetector.setIsLongpressEnabled(false);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        boolean consumed = false;

        switch (event.getPointerCount())
        {
            case 1:
                // A single pointer means either a lone finger or the last finger left after the
                // others were lifted.
                consumed = handleSingleTouch(event);
                break;
            case 2:
                consumed = handleTwoTouch(event);
                break;
            case 3:
                consumed = handleThreeTouch(event);
                break;
            default:
                break;
        }

        return consumed;
    }

    /**
     * 处理单点触控事件
     */
    private boolean handleSingleTouch(MotionEvent event)
    {
        // The action is not masked here, because with one pointer down the index bits are zero.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                listener.gestureState = RdpGestureListener.GESTURE_STATE_ONE_TOUCH;
                listener.buttonMask = 0;
                listener.moved = false;
                listener.downX = event.getX();
                listener.downY = event.getY();
                listener.deltaX = 0;
                listener.deltaY = 0;
                listener.tapCount = 0;
                // The timer starts at the touch point and sets the LMB bit if it fires before
                // movement or release.
                listener.startLongPressTimer(event.getX(), event.getY());

                break;
            case MotionEvent.ACTION_UP:
                // The timer is cancelled before the release is sent, so a late long press cannot
                // start after the finger lifts.
                listener.cancelLongPressTimer();
                startDragIfNeeded(event);
                session.flingTo();
                break;
            default:
                break;
        }

        // Every single-pointer event also goes to the detector, and its result becomes this
        // method's result.
        return gestureDetector.onTouchEvent(event);
    }

    // 长按后发送一次鼠标操作
    private void startDragIfNeeded(MotionEvent event)
    {
        // This runs only after a long press has fired. Setting DRAGGING limits it to once per
        // gesture.
        if ((listener.buttonMask & RdpGestureListener.BUTTON_MASK_LMB) != 0
                && (listener.buttonMask & RdpGestureListener.BUTTON_MASK_DRAGGING) == 0)
        {
            listener.buttonMask |= RdpGestureListener.BUTTON_MASK_DRAGGING;

            // A long press with no movement becomes a down and up pair sent with code 8192. The
            // time is then recorded so that the detector's tap for this same release is ignored.
            if ((listener.buttonMask & RdpGestureListener.BUTTON_MASK_PRESSED) == 0)
            {
                session.sendMouseEvent(8192,
                        MotionEvent.ACTION_DOWN, event.getX(), event.getY());
                session.sendMouseEvent(8192,
                        MotionEvent.ACTION_UP, event.getX(), event.getY());
                listener.setLastEventTime(event.getEventTime());
            }
            else
            {

                // After a drag, the release is clamped to the bitmap so that the mouse-up lands
                // inside the remote screen.
                final float x = clampedX(event);
                final float y = clampedY(event);

                // 先移动到触点位置
                session.sendMouseMove(MotionEvent.ACTION_MOVE, x, y);
                // 再发送一个鼠标松开
                session.sendMouseMove(MotionEvent.ACTION_UP, x, y);
            }
        }
    }

    /**
     * 处理双点触控事件
     * 
     * @param event
     *            手势事件
     * @return 总是返回true
     */
    private boolean handleTwoTouch(MotionEvent event)
    {
        // Masking strips the pointer index from POINTER_DOWN and POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_MOVE:

                // 与上一次手势结束需间隔一段时间
                if (event.getEventTime() - lastGestureEndTime >= 200)
                {

                    // 尚未选定手势或为单指滚轮模式时重新分析手势
                    if (gestureMode == 0 || (gestureMode & 0x0C) != 0)
                    {
                        gestureMode = detectGestureMode(event);
                    }

                    if (gestureMode == MODE_SCROLL)
                    {

                        final float y = (event.getY(0) + event.getY(1)) / 2;
                        // For example, with a scale of 1, a 64 px fragment, anchorY of 500 and a
                        // midpoint of 340, the distance is 160 px, which gives 2 wheel events and
                        // moves the anchor to 372.
                        final int steps = (int) (Math.abs(anchorY - y)
                                / session.getScale() / DensityUtil.dpToPx(
                                session.getContext(), SCROLL_FRAGMENT_WIDTH));
                        for (int i = 0; i < steps; ++i)
                        {
                            // Each wheel event passes the full signed distance, which is positive
                            // when the fingers move up, at the pinch focus.
                            session.sendWheelEvent((int) (anchorY - y), focusX, focusY);
                        }

                        // 记录上一次发送的位置
                        if (y - anchorY < 0)
                            anchorY -= (steps
                                    * DensityUtil.dpToPx(session.getContext(),
                                            SCROLL_FRAGMENT_WIDTH)
                                    * session.getScale());
                        else
                            anchorY += (steps
                                    * DensityUtil.dpToPx(session.getContext(),
                                            SCROLL_FRAGMENT_WIDTH)
                                    * session.getScale());
                    }

                    else if (gestureMode == MODE_ZOOM)
                    {

                        // For example, a span going from 200 to 220 px gives a zoom of 1.1 about
                        // the focus fixed at the second finger's down.
                        final float span = pinchSpan(event);
                        final float scale = span / prevSpan;
                        session.zoomTo(scale, focusX, focusY);
                        prevSpan = span;
                    }

                    else if (gestureMode == MODE_SCROLL_H)
                    {

                        // Only the second pointer's horizontal travel since the last step counts,
                        // scaled down by the session scale.
                        int distX = (int) (Math.abs(prevX[1] - event.getX(1))
                                / session.getScale());
                        final int steps = distX
                                / DensityUtil.dpToPx(session.getContext(),
                                        SCROLL_FRAGMENT_WIDTH);
                        for (int i = 0; i < steps; ++i)
                        {
                            // The wheel events are sent at the second pointer's start position,
                            // not its current position.
                            session.sendWheelHorizontal(
                                    (int) (prevX[1] - event.getX(1)),
                                    startX[1], startY[1]);
                        }

                        // 记录上一次发送的位置
                        if (event.getX(1) - prevX[1] < 0)
                            prevX[1] -= (steps
                                    * DensityUtil.dpToPx(session.getContext(),
                                            SCROLL_FRAGMENT_WIDTH));
                        else
                            prevX[1] += (steps
                                    * DensityUtil.dpToPx(session.getContext(),
                                            SCROLL_FRAGMENT_WIDTH));
                    }

                    else if (gestureMode == MODE_SCROLL_V)
                    {

                        // This works the same as the horizontal mode, but on the second pointer's
                        // vertical travel.
                        float distY = Math.abs(prevY[1] - event.getY(1))
                                / session.getScale();
                        final int steps = (int) (distY
                                / DensityUtil.dpToPx(session.getContext(),
                                        SCROLL_FRAGMENT_WIDTH));
                        for (int i = 0; i < steps; ++i)
                        {
                            session.sendWheelEvent((int) (prevY[1] - event.getY(1)),
                                    startX[1], startY[1]);
                        }

                        // 记录上一次发送的位置
                        if (event.getY(1) - prevY[1] < 0)
                            prevY[1] -= (steps
                                    * DensityUtil.dpToPx(session.getContext(),
                                            SCROLL_FRAGMENT_WIDTH));
                        else
                            prevY[1] += (steps
                                    * DensityUtil.dpToPx(session.getContext(),
                                            SCROLL_FRAGMENT_WIDTH));
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends any pending long press, and the PRESSED bit stops the
                // single-finger release from sending a click.
                listener.gestureState = RdpGestureListener.GESTURE_STATE_TWO_TOUCH;
                listener.cancelLongPressTimer();
                listener.buttonMask |= RdpGestureListener.BUTTON_MASK_PRESSED;

                // A long press that had already fired is finished with a mouse release before the
                // two-finger gesture starts.
                startDragIfNeeded(event);
                // Resetting the mode makes the next move choose the gesture again.
                gestureMode = 0;
                startX[0] = event.getX(0);
                startX[1] = event.getX(1);
                startY[0] = event.getY(0);
                startY[1] = event.getY(1);
                prevX[0] = event.getX(0);
                prevX[1] = event.getX(1);
                prevY[0] = event.getY(0);
                prevY[1] = event.getY(1);
                focusX = (event.getX(0) + event.getX(1)) / 2;
                focusY = (event.getY(0) + event.getY(1)) / 2;
                // This is the baseline for the first pinch ratio.
                prevSpan = pinchSpan(event);
                anchorY = focusY;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 若一次单击，则各触点移动量极小
                final double tolerance = Math.pow(DensityUtil.dpToPx(
                        this.session.getContext(), 8.0f), 2);
                boolean singleClick = true;
                // A two-finger tap must last less than 200 ms from the first down, with each
                // pointer staying within 8 dp of its start.
                if (event.getEventTime() - event.getDownTime() >= 200
                        || Math.pow(event.getX(0) - startX[0], 2)
                                + Math.pow(event.getY(0) - startY[0], 2) >= tolerance
                        || Math.pow(event.getX(1) - startX[1], 2)
                                + Math.pow(event.getY(1) - startY[1], 2) >= tolerance)
                    singleClick = false;

                if (singleClick)
                {
                    pointerUpTime = event.getEventTime();
                    // A two-finger tap within 200 ms of a three-finger tap does not call
                    // notifyScaleEnd.
                    if (Math.abs(pointerUpTime - lastGestureEndTime) > 200)
                        session.notifyScaleEnd();
                }

                session.flingTo();
                // Stamping the time keeps the remaining finger's lift from being taken as a tap or
                // scroll for 300 ms.
                listener.setLastEventTime(event.getEventTime());
                // 抬起的不是第一个触点时恢复为单点手势
                if ((event.getAction()
                        & MotionEvent.ACTION_POINTER_INDEX_MASK) != 0)
                    listener.gestureState = RdpGestureListener.GESTURE_STATE_ONE_TOUCH;
                break;
            default:
                break;
        }

        return true;
    }

    /*
     * 分析手势意图
     */
    private int detectGestureMode(MotionEvent event)
    {
        // Unless a rule below picks a mode, the current one is kept.
        int retMode = gestureMode;
        // Both offsets are measured from the second-finger-down positions: pointer 0 in
        // startOffset and pointer 1 in currentOffset.
        float[] startOffset = new float[] { event.getX(0) - startX[0],
                event.getY(0) - startY[0] };
        float[] currentOffset = new float[] { event.getX(1) - startX[1],
                event.getY(1) - startY[1] };

        // This holds the dot product, and it becomes the cosine only after division by both
        // lengths.
        final double cos = (startOffset[0] * currentOffset[0]
                + startOffset[1] * currentOffset[1]);
        final double valueA = Math.sqrt(startOffset[0] * startOffset[0]
                + startOffset[1] * startOffset[1]);
        final double valueB = Math.sqrt(currentOffset[0] * currentOffset[0]
                + currentOffset[1] * currentOffset[1]);

        // When the first finger stays within 6 dp and the second moves beyond it, the gesture is a
        // one-finger-anchored scroll on the second finger's dominant axis. This choice is made
        // only when no mode is set yet.
        if (valueA < DensityUtil.dpToPx(session.getContext(), 6.0f)
                && valueB > DensityUtil.dpToPx(session.getContext(), 6.0f))
        {
            retMode = gestureMode;
            if (retMode == 0)
            {
                float distX = Math.abs(event.getX(1) - startX[1]);
                float distY = Math.abs(event.getY(1) - startY[1]);
                retMode = (distX > distY ? MODE_SCROLL_H
                        : MODE_SCROLL_V);
            }
        }

        else if (valueA < DensityUtil.dpToPx(session.getContext(), 4.0f)
                || valueB < DensityUtil.dpToPx(session.getContext(), 4.0f))
        {
            // Small movements keep the current mode, which may still be undecided.
            retMode = gestureMode;
        }

        else
        {
            double cosVal = 0.0;
            // The guard skips division when either offset has zero length.
            if ((valueA * valueB) > 0.0)
                cosVal = cos / (valueA * valueB);

            // Both fingers must move the same vertical direction within 60 degrees to count as
            // scroll. For example, offsets of (0,-20) and (2,-20) give a cosine near 0.99 and
            // choose scroll, while opposite vertical motion chooses zoom.
            boolean bOneDimension = (startOffset[1] * currentOffset[1] > 0);
            if (bOneDimension && cosVal >= 0.5)
                retMode = MODE_SCROLL;
            else
                retMode = MODE_ZOOM;
        }

        return retMode;
    }

    /**
     * 处理三点触控事件
     */
    private boolean handleThreeTouch(MotionEvent event)
    {
        boolean retValue = true;

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger cancels the long press, and the PRESSED bit suppresses the
                // single-finger click.
                listener.gestureState = RdpGestureListener.GESTURE_STATE_THREE_TOUCH;
                listener.cancelLongPressTimer();
                listener.buttonMask |= RdpGestureListener.BUTTON_MASK_PRESSED;
                startDragIfNeeded(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 三指轻点
                if (event.getEventTime() - event.getDownTime() < 200)
                {
                    session.notifyScaleBegin();
                    lastGestureEndTime = event.getEventTime();
                }
                // The stamp is set on every three-finger release, tap or not.
                listener.setLastEventTime(event.getEventTime());
                break;
            default:
                break;
        }

        return retValue;
    }

    /*
     * 获取两点相对距离
     */
    private float pinchSpan(MotionEvent event)
    {
        // This is the Euclidean distance between the first two pointers.
        final float x = event.getX(0) - event.getX(1);
        final float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    
    /*
     * 获取触点的X坐标，矫正在RDP图像的有效范围内
     */
    private float clampedX(MotionEvent event)
    {
        // Only the upper edge is limited, to the last pixel column. Values below it are returned
        // unchanged.
        final float right = session.getRdpBitmapRight() - 1;
        return event.getX() > right ? right : event.getX();
    }

    /*
     * 获取触点的Y坐标，矫正在RDP图像的有效范围内
     */
    private float clampedY(MotionEvent event)
    {
        // This works like clampedX, using the last pixel row.
        final float bottom = session.getRdpBitmapBottom() - 1;
        return event.getY() > bottom ? bottom : event.getY();
    }
}
