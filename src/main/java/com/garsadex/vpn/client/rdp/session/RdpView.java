/*
 * Shows the remote desktop bitmap held by an RdpConn, panned by offsets in bitmap pixels and
 * zoomed by a scale factor, and turns touches into messages posted to the connection's Handler.
 * Pan, zoom and fling methods move a FlingScroller, and getRdpMatrix copies its values into
 * offsetX, offsetY and scale. Drawing is pulled: postInvalidate only grows dirtyRect, and the
 * RdpViewRenderer thread calls refresh to draw that area. A bitmap point maps to the screen as (b
 * - offset) * scale.
 */
package com.garsadex.vpn.client.rdp.session;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;

import com.garsadex.vpn.client.rdp.RdpEnvironment;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpException;
import com.garsadex.vpn.rdp.util.view.FlingScroller;
import com.garsadex.vpn.rdp.util.view.TouchGestureHandler;

public class RdpView extends SurfaceView
{
    // 最终的偏移，基于未缩放的bitmap作偏移
    // 显示窗口中的左上角相对bitmap的坐标 
    private float offsetX = 0;
    private float offsetY = 0;
    
    /**
     * Screen pixels per bitmap pixel; it trails the scroller, which getRdpMatrix copies from.
     */
    private float scale = 1.0f;
    /**
     * minScale fits the whole bitmap and is recomputed in the constructor and resetView; zoomTo
     * may pass either bound with resistance, and flingTo pulls the scale back inside.
     */
    private float minScale = 1.0f;
    private float maxScale = 3.0f;
    
    private float zoomFocusX = 0;  //焦点相对图片左上角点的偏移
    private float zoomFocusY = 0;

    private float clickX = 0;   //点击位置（屏幕坐标），需要配合缩放因子来还原
    private float clickY = 0;
    
    private RdpConn conn = null;
    
    private Paint paint = null;
    private Matrix matrix = null;
    
    /**
     * setClickPosition, scrollBy, moveCursorBy and the notify methods call it directly, so it must
     * be set first.
     */
    private RdpViewListener listener = null;

    private FlingScroller viewport = null;
    /**
     * Time of the last mouse move sent; moves within 50 ms of it are dropped.
     */
    private long lastInputTime = 0;
    
    private TouchGestureHandler gestures = null;
    
    /**
     * 0 means drags pan the view and mouse input uses the touched point; other values move
     * conn.cursor instead and make the mouse, click and wheel-at-click paths read its position.
     */
    private int cursorMode = 0;
    /**
     * Last point passed to scrollBy. dragY shrinks the usable view height in getMaxOffsetY and
     * moveCursorBy, and -dragX / scale is the lowest offsetY that clampOffset and flingTo allow.
     */
    private float dragX = 0;
    private float dragY = 0;
    
    /* 以下变量为缓冲变量，提高效率 */
    private Rect dirtyRect = null;
    /**
     * dirtyRect, locked on itself, collects areas from any thread; refresh moves it into
     * invalidRect under that lock, so the drawing runs unlocked.
     */
    private Rect invalidRect = null;

    private RdpViewRenderer renderer = null;
    private SurfaceHolder holder = null;
    private SurfaceCallback callback = null;

    /**
     * Requires env.getContext() to be an Activity, because the view-size helpers cast it. The
     * start scale fills the view, or fits the whole bitmap when autoResolution is set. Example: a
     * 1080 by 1800 view and a 1920 by 1080 bitmap give 1800/1080 ≈ 1.67, or 1080/1920 = 0.5625
     * with autoResolution. The renderer's thread starts here but draws nothing before startRender.
     */
    public RdpView(RdpEnvironment env, Bundle bundle) throws RdpException
    {
        super(env.getContext());
        conn = new RdpConn(bundle, env);
        holder = getHolder();
        callback = new SurfaceCallback(this);
        holder.addCallback(callback);
        holder.setFormat(PixelFormat.RGB_565);
        setZOrderOnTop(false);
        
        minScale = getMinScale();
        scale = getInitSacle();
        if(scale < minScale || conn.options.autoResolution)
        {
            scale = minScale;
        }
        gestures = new TouchGestureHandler(this);
        viewport = new FlingScroller(env.getContext(), offsetX, offsetY, scale);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        matrix = new Matrix();
        dirtyRect = new Rect();
        invalidRect = new Rect();
        renderer = new RdpViewRenderer(this);
        return;        
    }
    
    public boolean onTouchEvent(MotionEvent event)
    {
        return gestures.onTouchEvent(event);
    }
    
    /**
     * Unlike View.postInvalidate, nothing is scheduled on the UI thread; the whole view is only
     * marked dirty for the render thread's next refresh. onDraw calls it too, hence the lock.
     */
    public void postInvalidate()
    {
        synchronized (dirtyRect)
        {
            dirtyRect.union(0, 0, getWidth(), getHeight());
        }
    }
    
    public void postInvalidate(int left, int top, int right, int bottom)
    {
        synchronized (dirtyRect)
        {
            dirtyRect.union(left, top, right, bottom);
        }
    }
    
    /**
     * The view becomes visible before startRender, which checks visibility, and rendering stops
     * before the view is hidden.
     */
    public void setVisibility(int visibility)
    {
        if(visibility == View.VISIBLE) 
        {
            super.setVisibility(visibility);
            startRender();
        } 
        else 
        {
            stopRender();
            super.setVisibility(visibility);
        }
    }    
    
    /**
     * Runs on the render thread with a locked canvas from refresh. While the scroller animates, it
     * marks the whole view dirty again, so each tick draws the next frame. Exceptions are dropped,
     * and refresh still posts the canvas.
     */
    protected void onDraw(Canvas canvas)
    {
        try
        {
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            Matrix m = getRdpMatrix();
            if(conn.getBitmap() != null)
            {
                canvas.drawBitmap(conn.getBitmap(), m, paint);
                if (viewport.isFinished() == false)
                {
                    // finished是停止的标记，未停止时会一直刷新
                    postInvalidate();
                }
            }
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * The renderer calls it under its own lock. After fetchUpdateRect, the dirty area is taken and
     * cleared atomically; an empty area means no draw. lockCanvas may widen invalidRect to the
     * area it locked, and it returns null when the surface cannot be locked.
     */
    public void refresh()
    {
        if(holder.getSurface().isValid())
        {
            conn.fetchUpdateRect();
            synchronized (dirtyRect)
            {
                if(dirtyRect.isEmpty())
                {
                    return;
                }
                invalidRect.set(dirtyRect);
                dirtyRect.setEmpty();
            }
            Canvas c = holder.lockCanvas(invalidRect);
            if(null != c)
            {
                onDraw(c);
                try
                {
                    holder.unlockCanvasAndPost(c);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Force-finishing the scroller at the reset values stops getRdpMatrix from bringing back old
     * ones; the view is not marked dirty.
     */
    public void resetView()
    {
        minScale = getMinScale(); 
        scale = getInitSacle();
        if(scale < minScale || conn.options.autoResolution)
        {
            scale = minScale;
        }
        offsetX = 0;
        offsetY = 0;
        viewport.forceFinished(true, offsetX, offsetY, scale);
    }
    
    /**
     * Message 0 is sent only if none is pending, so calls made before the handler runs collapse
     * into the first, and only its pixel arrives; messages 1 and 3 below coalesce the same way.
     */
    public void sendScrollMessage(int pixel)
    {
        Handler handle = conn.getHandler();
        if(null != handle)
        {
            if(!handle.hasMessages(0))
            {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = pixel;
                handle.sendMessage(msg);
            }
        }
    }
    
    public void sendDelayedScrollMessage(int delay, int pixel)
    {
        Handler handle = conn.getHandler();
        if(null != handle)
        {
            if(!handle.hasMessages(1))
            {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = pixel;
                handle.sendMessageDelayed(msg,delay);
            }
        }
    }
    
    public void sendSyncMessage()
    {
        Handler handle = conn.getHandler();
        if(null != handle)
        {
            if(!handle.hasMessages(3))
            {
                handle.sendEmptyMessage(3);
            }
        }
    }

    /**
     * The render thread is stopped and joined before message 6 is posted, so no refresh runs after
     * it; with renderer null, startRender and stopRender then do nothing.
     */
    public void closeRdp()
    {
        Log.logDebug("RdpView", "rdpView close rdp.");
        if (null != renderer)
        {
            renderer.quitThread();
            renderer = null;
        }
        Handler handler = conn.getHandler();
        if (null != handler)
        {
            if (!handler.hasMessages(6))
            {
                handler.sendEmptyMessage(6);
            }
        }
    }
    
    
    /**
     * A hidden view is made visible, and setVisibility starts rendering itself; message 8 follows
     * either way.
     */
    public void toggleVisibility()
    {
        if(getVisibility() == View.VISIBLE)
        {
            startRender();
        }
        else
        {
            setVisibility(View.VISIBLE);
        }
        
        Handler handler = conn.getHandler();
        if(null != handler)
        {
            if(!handler.hasMessages(8))
            {
                handler.sendEmptyMessage(8);
            }
        }
    }
    
    public void hideRenderer()
    {
        stopRender();
        
        Handler handler = conn.getHandler();
        if(null != handler)
        {
            if(!handler.hasMessages(9))
            {
                handler.sendEmptyMessage(9);
            }
        }
    }
    
    /**
     * The full dirty mark makes the first tick redraw everything. Nothing happens after closeRdp
     * or while the view is hidden.
     */
    void startRender()
    {
        if(null != renderer &&getVisibility() == View.VISIBLE)
        {
            postInvalidate();
            renderer.startRendering();
        }
    }
    
    void stopRender()
    {
        if(null != renderer)
        {
            renderer.stopRendering();
        }
    }
    
    /**
     * Unlike the other senders, the newest request wins: a pending message 5 is replaced, so a
     * burst of resizes delivers only the last size.
     */
    public void sendResizeMessage(int width, int height)
    {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = width;
        msg.arg2 = height;
        
        Handler handler = conn.getHandler();
        if(null != handler)
        {
            if(handler.hasMessages(5))
            {
                handler.removeMessages(5);
            }
            handler.sendMessage(msg);
        }
    }
    
    /**
     * The bundle goes unchanged to code 61440 when rctype is 2 or 3, and to 61553 otherwise; a
     * missing rctype reads as 0.
     */
    public void sendVChannelBundle(Bundle b)
    {
        if (null == conn.comWriteVChannel)
            Log.logDebug("RdpView", "comWriteVChannel is null");
        else {
            int rctype = b.getInt("rctype");
            if (rctype == 2 || rctype == 3) {
                conn.comWriteVChannel.dispatchMessage(61440, b);
                return;
            }
            else {
                conn.comWriteVChannel.dispatchMessage(61553, b);
            }
        }
    }
    /**
     * The handle is narrowed to int, keeping only its low 32 bits.
     */
    public void sendAppOption(int opt, long handle)
    {        
        if(null == conn.comWriteVChannel)
        {
            Log.logError("RdpView", "sendAppOptMsg comWriteVChannel is null.");
        }
        else
        {
            Bundle param = new Bundle();
            param.putInt("hWnd", (int)handle);
            conn.comWriteVChannel.dispatchMessage(opt, param);
        }
    }
    
    public void setViewListener(RdpViewListener listener)
    {
        this.listener = listener;
    }
    
    /**
     * Moves the view vertically by distanceX / scale and records x, y as dragX, dragY for the
     * bounds; clampOffset then clamps the offset and stops any animation. The shift actually
     * applied is taken, in screen pixels, off clickY or the cursor's Y, which keeps that point on
     * the same content. Example: scale 2 and distanceX 30 raise offsetY by 15 and lower clickY by
     * 30.
     */
    public void scrollBy(float x, float y, float distanceX, boolean postClick)
    {
        dragX = x;
        dragY = y;
        final float PreOffsetY = offsetY;
        offsetY += distanceX / scale;
        clampOffset();
        if(cursorMode == 0 || conn.cursor == null) 
        {
            //放窗口操作值
            clickY -= (offsetY - PreOffsetY) * scale; 
        }
        else if(offsetY != PreOffsetY)
        {
            // Runs only when offsetY really changed; the listener hears of it only if postClick is
            // true.
            conn.cursor.cursorY = (int) (conn.cursor.cursorY - (offsetY - PreOffsetY) * scale);
            if(postClick)
            {
                listener.moveCursor(conn.cursor.cursorX, conn.cursor.cursorY);
            }
        }
    }
    
    /**
     * Each input is a new message 2 carrying the type, flags and two int parameters in a Bundle;
     * without a handler it is not sent.
     */
    void sendInputEvent(int type, int flags, int codeOrX, int y)
    {
        Message msg = Message.obtain();
        msg.what = 2;
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putInt("flags", flags);
        b.putInt("param1", codeOrX);
        b.putInt("param2", y);
        
        msg.setData(b);
        try
        {
            if(conn.getHandler() != null)
            {
                conn.getHandler().sendMessage(msg);
            }
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Flags start from sync: ACTION_DOWN adds 0x8000, ACTION_UP keeps sync, ACTION_MOVE replaces
     * them with 2048, and other actions send 0. In cursor mode the cursor's position replaces the
     * touch. The point is converted and truncated: offsetX 100, scale 2 and eventX 51 give 125.5,
     * sent as 125.
     */
    public void sendMouseEvent(int sync, int action, float eventX, float eventY)
    {
        int flags = sync;
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                flags |= 0x8000;
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Only moves set lastInputTime, so downs and ups never hold back a move.
                if(System.currentTimeMillis() - lastInputTime < 50)
                {
                    return;
                }
                lastInputTime = System.currentTimeMillis();
                flags = 2048;    
                break;
            default:
                flags = 0;
                break;
        }
        if(cursorMode != 0)
        {
            eventX = conn.cursor.cursorX;
            eventY = conn.cursor.cursorY;
        }
        sendInputEvent(32769, flags, (int)toBitmapX(eventX), (int)toBitmapY(eventY));
    }
    
    public void sendMouseButton(int type, int flags, int button)
    {
        sendInputEvent(type, flags, button, 0);
    }
    
    public void sendMouseMove(int action, float eventX, float eventY)
    {
        sendMouseEvent(4096, action, eventX, eventY);
    }
    
    /* 发送滚轮事件：向前为959，向后为576；先带0x8000标志发送一次，再不带标志发送一次 */
    public void sendWheelEvent(int wheel, float eventX, float eventY)
    {
        int flags = 959;
        float x = toBitmapX(eventX);
        float y = toBitmapY(eventY);
        // Only the sign is used: a negative value picks 576, zero or positive picks 959, and one
        // pair is sent however large wheel is.
        if(wheel < 0)
        {
            flags = 576;
        }
        sendInputEvent(32769, 0x8000 | flags, (int)x, (int)y);
        sendInputEvent(32769, flags, (int)x, (int)y);
    }
    
    public void sendWheelAtClick(int wheel)
    {
        float eventX = clickX;
        float eventY = clickY;
        
        if(cursorMode != 0)
        {
            eventX = conn.cursor.cursorX;
            eventY = conn.cursor.cursorY;
        }
        sendWheelEvent(wheel, eventX, eventY);
    }
    
    /**
     * Sends one event without the 0x8000 pair; a wheel value of 0 sends nothing.
     */
    public void sendWheelHorizontal(int wheel, float eventX, float eventY)
    {
        float x = toBitmapX(eventX);
        float y = toBitmapY(eventY);
        if(wheel < 0)
        {
            sendInputEvent(32769, 1656, (int)x, (int)y);
        }
        else if(wheel > 0)
        {
            sendInputEvent(32769, 1912, (int)x, (int)y);
        }
    }
    
    /**
     * The touched point is stored even in cursor mode, where the click goes to the cursor instead.
     * A down then an up give one click, with flags 4096 | 0x8000 and then 4096, and the listener
     * gets the clicked point.
     */
    public void setClickPosition(float x, float y)
    {
        clickX = x;
        clickY = y;
        float eventX = clickX;
        float eventY = clickY;
        if(cursorMode != 0)
        {
            eventX = conn.cursor.cursorX;
            eventY = conn.cursor.cursorY;
        }
        sendMouseEvent(4096, MotionEvent.ACTION_DOWN, 
                       eventX, eventY);
        sendMouseEvent(4096, MotionEvent.ACTION_UP, 
                       eventX, eventY);
        listener.onTouchMove(eventX, eventY);
        return;
    }
    
    /**
     * scale is a factor on the scroller's target scale. Past minScale when shrinking, or past
     * maxScale when enlarging, the factor is pulled toward 1 by t = 1 - 1 / ratio^3. Example:
     * minScale 1, target 0.8 and factor 0.9 give ratio 1.25, t ≈ 0.49, factor ≈ 0.949 and a target
     * near 0.759 instead of 0.72.
     */
    public void zoomTo(float scale, float focusX, float focusY)
    {
        final float PreScale = viewport.getFinalScale();
        float finalScale = 0;
        
        if(PreScale < minScale && scale < 1.0f)
        {
            double t = 1.0 - 1.0 / Math.pow(minScale / PreScale, 3.0);
            finalScale = (float)(PreScale * (scale + (1.0f - scale) * t));
        }
        else if(PreScale > maxScale && scale > 1.0f)
        {
            double t = 1.0 - 1.0 / Math.pow(PreScale / maxScale, 3.0);
            finalScale = (float)(PreScale * (scale - (scale - 1.0f) * t)); 
        }
        else
        {
            finalScale = PreScale * scale;
        }
        
        // A running animation only gets a new target scale; its focus and offsets stay as they
        // were.
        if (viewport.isFinished() == false)
        {
            viewport.setFinalScale(finalScale);
        }
        else
        {
            //缩放焦点保存
            zoomFocusX = focusX;
            zoomFocusY = focusY;
            // bitmap坐标作换算，finalX仍然基于bitmap坐标
            float finalX = viewport.getFinalX();
            float finalY = viewport.getFinalY();
            // The target offset keeps the bitmap point under the focus, finalX + focusX /
            // PreScale, fixed. Example: finalX 0, focus 200 and scale 1 to 2 give a target of 200
            // - 100 = 100.
            viewport.startScaling(finalX
                                , finalX + focusX / PreScale - focusX / finalScale
                                , finalY
                                , finalY + focusY / PreScale - focusY / finalScale
                                , PreScale
                                , finalScale, focusX, focusY
                                , null);
        }
        postInvalidate();
    }
    
    /**
     * Flings only from inside [0, max] on both axes, so an overscrolled view is not flung further;
     * dx 800 at scale 2 gives a speed of -200.
     */
    public void moveBy(float dx, float dy)
    {
        float currX = viewport.getCurrX();
        float currY = viewport.getCurrY();
        float maxX = getMaxOffsetX();
        float maxY = getMaxOffsetY();
        if(currX >= 0 && currX <= maxX && currY >= 0 && currY <= maxY)
        {
            // 只有在边界以内才进行惯性滑动
            viewport.startFling(currX, currY, -dx / scale / 2, -dy / scale / 2, 0, maxX, 0, maxY);
            postInvalidate();
        }
    }
    
    public void notifyScaleBegin()
    {
        listener.onScaleBegin();
    }
    
    public void notifyScaleEnd()
    {
        listener.onScaleEnd();
    }
    
    public void notifyGestureEnd()
    {
        listener.onTouchEnd();
    }
    
    public void notifyMove(boolean start, int dx, int dy)
    {
        listener.animateCursor(start, dx, dy);
    }
    
    /**
     * Pans the view by a finger scroll; with a cursor shown (cursor modes 1 and 2) the cursor moves
     * instead and pans the view only past the edges.
     */
    public void dragBy(float dx, float dy)
    {
        if(cursorMode == 0 || conn.cursor == null)
        {
            dragWithOverscroll(dx, dy);
        }
        else
        {
            moveCursorBy(dx, dy);
        }
    }
    
    //滑动事件
    private void dragWithOverscroll(float dx, float dy)
    {
        // Works on the scroller's target, so drags during an animation add up. A step that goes
        // further past an edge is divided by (1 + overshoot)^0.2: at 31 pixels left of 0, a step
        // of -10 at scale 1 becomes -10 / 32^0.2 = -5. Steps back inside are not damped.
        float finalX = viewport.getFinalX();
        float finalY = viewport.getFinalY();
        float maxX = 0;
        float maxY = 0;
        
        if(finalX < 0 && dx < 0)
        {
            //超过边界时减缓移动
            finalX += dx / scale / (float)Math.pow(1 - finalX, 0.2f);
        }
        else
        {
            maxX = getMaxOffsetX();
            if(finalX > maxX && dx > 0)
            {
                finalX += dx / scale / (float)Math.pow(1 + finalX - maxX, 0.2f);
            }
            else
            {
                finalX += dx / scale;
            }
        }
        
        if(finalY < 0 && dy < 0)
        {
            finalY = dy / scale / (float)Math.pow(1 - finalY, 0.2f) + finalY;
        }
        else
        {
            maxY = getMaxOffsetY();
            if(finalY > maxY && dy > 0)
            {
                finalY = dy / scale / (float)Math.pow(1 + finalY - maxY, 0.2f) + finalY;
            }
            else
            {
                finalY = dy / scale + finalY;
            }
        }
        
        // At minScale, X is always clamped, but Y only while dragX and dragY are both zero. Any
        // other overshoot stays until flingTo pulls it back.
        if(scale == minScale)
        {
            if(finalX < 0)
            {
                finalX = 0;
            }
            else 
            {
                maxX = getMaxOffsetX();
                if(finalX > maxX)
                {
                    finalX = maxX;
                }
            }
            if(0 == dragY && 0 == dragX)
            {
                if(finalY < 0)
                {
                    finalY = 0;
                }
                else 
                {
                    maxY = getMaxOffsetY();
                    if(finalY > maxY)
                    {
                        finalY = maxY;
                    }
                }
            }
        }
        
        
        if(finalX != viewport.getFinalX() || finalY != viewport.getFinalY())
        {
            if(viewport.isFinished() == false)
            {
                // 动画未结束，只更新目标位置
                viewport.setFinalX(finalX);
                viewport.setFinalY(finalY);
            }
            else
            {
                // 动画已结束，重新开始滚动
                viewport.startScroll(viewport.getFinalX(), finalX, 
                                     viewport.getFinalY(), finalY, null);
            }
            postInvalidate();
        }
    }
    
    /**
     * Same step with no resistance and a hard clamp to [0, max]; moveCursorBy uses it to pan by
     * the part of a cursor move that leaves the view.
     */
    private void dragClamped(float dx, float dy)
    {
        float finalX = viewport.getFinalX();
        float finalY = viewport.getFinalY();
        float maxX = 0;
        float maxY = 0;
        
        finalX = finalX + dx / scale;
        finalY = dy / scale + finalY;
        if(finalX < 0)
        {
            finalX = 0;
        }
        else 
        {
            maxX = getMaxOffsetX();
            if(finalX > maxX)
            {
                finalX = maxX;
            }
        }
        
        if(finalY < 0)
        {
            finalY = 0;
        }
        else
        {
            maxY = getMaxOffsetY();
            if(finalY > maxY)
            {
                finalY = maxY;
            }
        }
        
        if(finalX != viewport.getFinalX() || finalY != viewport.getFinalY())
        {
            if(viewport.isFinished() == false)
            {
                viewport.setFinalX(finalX);
                viewport.setFinalY(finalY);
            }
            else
            {
                viewport.startScroll(viewport.getFinalX(), finalX, 
                                     viewport.getFinalY(), finalY, null);
            }
            postInvalidate();
        }
    }
    
    /* 放大滑动的移动光标 */
    private void moveCursorBy(float dx, float dy)
    {
        // Deltas are enlarged by 1.6 and subtracted, so the cursor moves against the sign of dx
        // and dy. The cursor is held inside the view width and inside the height less dragY and 2,
        // and any overflow pans the view. Example: cursorX 10 and dx 20 give 10 - 32 = -22, so the
        // cursor stops at 0 and the view pans by -22 / scale.
        final float passRate = 1.6f;
        dx *= passRate;
        dy *= passRate;
        int surplusX = 0;
        int surplusY = 0;
        if(conn.cursor != null)
        {
            int cursorX = conn.cursor.cursorX - (int)dx;
            int cursorY = conn.cursor.cursorY - (int)dy;
            int viewWidth = getRdpViewWidth();
            int viewHeight = getRdpViewHeight() - (int) dragY - 2;

            
            if(cursorX < 0)
            {
                surplusX = cursorX + 0;
                cursorX = 0;
            }
            else if(cursorX > viewWidth)
            {
                surplusX = cursorX - viewWidth;
                cursorX = viewWidth;
            }
            
            if(cursorY < 0)
            {
                surplusY = cursorY + 0;
                cursorY = 0;
            }
            else if(cursorY > viewHeight)
            {
                surplusY = cursorY - viewHeight ;
                cursorY = viewHeight;
            }
            if(surplusX != 0 || surplusY != 0)
            {
                // 让屏幕偏移
                dragClamped(surplusX, surplusY);
            }
            if(cursorX != conn.cursor.cursorX || cursorY != conn.cursor.cursorY)
            {
                conn.cursor.cursorX = cursorX;
                conn.cursor.cursorY = cursorY;
                listener.moveCursor(conn.cursor.cursorX, conn.cursor.cursorY);
            }
            // The move is sent even when the cursor stayed put, subject to the 50 ms limit.
            sendMouseMove(MotionEvent.ACTION_MOVE, conn.cursor.cursorX, conn.cursor.cursorY);
        }
    }
    
    /**
     * Freezes the scroller at its current frame, then animates over 280 ms back inside the limits.
     * The scale goes to [minScale, maxScale] around zoomFocus, and the offset to [0, maxX] and
     * [-dragX / scale, maxY], with the limits taken at the current scale. Example: scale 0.8,
     * minScale 1 and zoomFocusX 400 give finalX = offsetX + 500 - 400. Nothing starts when
     * everything is already inside.
     */
    public void flingTo()
    {
        // 停止scroller
        offsetX = viewport.getCurrX();
        offsetY = viewport.getCurrY();
        scale = viewport.getCurrScale();
        viewport.forceFinished(true, offsetX, offsetY, scale);
        
        float finalX = offsetX + zoomFocusX / scale;
        float finalY = offsetY + zoomFocusY / scale;
        float targetScale = scale;
        if(targetScale < minScale)
        {
            targetScale = minScale;
        }
        else if(targetScale > maxScale)
        {
            targetScale = maxScale;
        }
        finalX -= zoomFocusX / targetScale;
        finalY -= zoomFocusY / targetScale;
        
        // 限制在边界以内的目标位置
        float targetX = 0;
        if(!(finalX < 0))
        {
            targetX = getMaxOffsetX();
            if(!(finalX > targetX))
            {
                targetX = finalX;
            }
        }
        
        float targetY;
        if(finalY < -dragX / scale)
        {
            targetY = -dragX / scale;
        }
        else
        {
            targetY = getMaxOffsetY();
            if(!(finalY > targetY))
            {
                targetY = finalY;
            }
        }
        if(targetX != offsetX || targetY != offsetY || targetScale != scale)
        {
            DecelerateInterpolator interpolator = new DecelerateInterpolator();
            viewport.startScrollAndScale(offsetX, finalX, targetX
                                         , offsetY, finalY, targetY
                                         , scale, targetScale
                                         , zoomFocusX, zoomFocusY, interpolator, 280);
            postInvalidate();
        }
    }
    
    /**
     * Clamps the fields in place, letting offsetY go down to -dragX / scale, and force-finishes
     * the scroller there, which cancels any fling or zoom.
     */
    private void clampOffset()
    {
        if(offsetX < 0)
        {
            offsetX = 0;
        }
        else 
        {
            float maxX = getMaxOffsetX();
            if(offsetX > maxX)
            {
                offsetX = maxX;
            }
        }
        
        if(offsetY < -dragX / scale)
        {
            offsetY = -dragX / scale;
        }
        else
        {
            float maxY = getMaxOffsetY();
            if(offsetY > maxY)
            {
                offsetY = maxY;
            }
        }
        
        viewport.forceFinished(true, offsetX, offsetY, scale);
        postInvalidate();        
    }
    
    /**
     * The smaller view-to-bitmap ratio, so the whole bitmap fits; getInitSacle takes the larger
     * ratio, which covers the view. Both use display sizes, not this view's layout.
     */
    private float getMinScale()
    {
        int dw = getRdpViewWidth();
        int bw = conn.getBitmapWidth();
        float scaleW = (float)dw / bw;
        float scaleH = (float)getRdpViewHeight() /conn.getBitmapHeight();
        return Math.min(scaleW, scaleH);
    }
    
    private float getInitSacle()
    {
        float scaleW = (float)getRdpViewWidth() / conn.getBitmapWidth(); 
        float scaleH = (float)getRdpViewHeight() / conn.getBitmapHeight();
        return Math.max(scaleW, scaleH);
    }
    
    /**
     * The largest offset that keeps the view filled, or 0 when the scaled bitmap is narrower than
     * the view. Example: bitmap 1920, view 1080 and scale 1 give 840. getMaxOffsetY first takes
     * dragY off the height.
     */
    private float getMaxOffsetX()
    {
        float x =  conn.getBitmapWidth() - getRdpViewWidth() / scale;
        if(x > 0)
        {
            return x;
        }
        return 0;
    }
    
    private float getMaxOffsetY()
    {
        float y = conn.getBitmapHeight() - (getRdpViewHeight() - dragY) / scale; 
        if(y > 0)
        {
            return y;
        }
        return 0;
    }
    
    /**
     * Read from the default display, not this view: the short side when the desktop is portrait or
     * square, otherwise the long side. getRdpViewHeight takes the other side, less the top of the
     * visible frame.
     */
    private int getRdpViewWidth()
    {
        Display dis = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
        int height = Math.max(dis.getWidth(), dis.getHeight());
        int width = Math.min(dis.getWidth(), dis.getHeight());
        
        // 高宽可以交换的情况下，按远程桌面的方向取值
        if(conn.options.width <= conn.options.height)
        {
            return width;
        }
        
        return height;
    }

    private int getRdpViewHeight() {
        Display dis = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        int height = Math.max(dis.getWidth(), dis.getHeight());
        int width = Math.min(dis.getWidth(), dis.getHeight());
        
        Rect r = new Rect();
        final Window window = ((Activity)getContext()).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        // 高宽可以交换的情况下，再计算一次topmargin
        if (conn.options.width > conn.options.height) {
            return width - r.top;
        }
        return height - r.top;
    }
    
    /**
     * When update returns true, the scroller's offset and scale are copied into the fields; onDraw
     * calls this on the render thread, so those fields change there as well as in gesture code.
     * Translating and then scaling gives (b - offset) * scale.
     */
    public Matrix getRdpMatrix()
    {
        boolean finish = viewport.update();
        if(finish)
        {
            offsetX = viewport.getCurrX(); 
            offsetY = viewport.getCurrY();
            scale = viewport.getCurrScale();
        }
        matrix.setTranslate(-offsetX, -offsetY);
        matrix.postScale(scale, scale);
        return matrix;    
    }
    
    public float getSacle()
    {
        return scale;
    }
    
    public float getRdpBitmapRight()
    {
        return getBitmapRight();
    }
    
    /**
     * For rcType 2 or 5, the bottom is raised by 22 bitmap pixels at the current scale; both edges
     * use the options sizes, not the bitmap's.
     */
    public float getRdpBitmapBottom()
    {
        float bottom = getBitmapBottom();
        if(conn.options.rcType == 2 || conn.options.rcType == 5)
            bottom -= 22 * scale;
        return bottom;
    }
    
    private float getBitmapRight()
    {
        return toScreenX(conn.options.width);
    }
    
    private float getBitmapBottom()
    {
        return toScreenY(conn.options.height);
    }
    
    /** 
     * toBitmap为手指触屏时的坐标
     */
    public float toBitmapX(float eventX)
    {
        // Inverse of toScreenX: offset 100 and scale 2 map screen 50 to 125 and back. It reads the
        // fields, which trail the scroller until the next getRdpMatrix.
        return offsetX + eventX / scale;
    }
    
    public float toBitmapY(float eventY)
    {
        return offsetY + eventY / scale;
    }
    
    /** 
     * toScreen为光标所处的坐标
     */
    public float toScreenX(int bmpX)
    {
        return (bmpX - offsetX) * scale;
    }
    
    public float toScreenY(int bmpY)
    {
        return (bmpY - offsetY) * scale;
    }
    
    public RdpConn getRdpConn()
    {
        return conn;
    }
    public float getScale()
    {
        return scale;
    }
    
    public float getClickX()
    {
        return clickX;
    }
    public float getClickY()
    {
        return clickY;
    }
    
    public int getCursorMode()
    {
        return cursorMode;
    }
    
    /**
     * Takes effect on the next gesture or mouse call; nothing is redrawn or sent.
     */
    public void setCursorMode(int mode)
    {
        cursorMode = mode;
    }
}
