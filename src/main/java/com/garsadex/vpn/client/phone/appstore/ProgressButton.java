/*
 * A Button that paints a horizontal progress fill behind its text and can fire its long-click
 * listener after a custom delay. Progress is clamped to 0..100, and onDraw clips progressDrawable
 * to that share of the width before the normal button drawing. When a delay is set with
 * setLongClickListenerWithDelay, onTouchEvent replaces Button's own press handling: DOWN posts
 * LongPressRunnable, UP clicks unless longClickFired is set, and MOVE beyond the touch slop or
 * CANCEL drops the pending callback. setOnLongClickListener resets the delay to 0, which restores
 * the standard handling.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

public class ProgressButton extends Button {

    private int progress;
    private Drawable progressDrawable;

    private int longClickDelay;
    private boolean touchActive;
    /**
     * Cleared at the start and end of each gesture and only read in this class, so any true value
     * is set from outside it.
     */
    boolean longClickFired;
    private LongPressRunnable longPressRunnable;


    public ProgressButton(Context context) {
        super(context);
        this.progress = 0;
        this.touchActive = false;
        this.longPressRunnable = null;
        this.longClickFired = false;
        initAttributes(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.progress = 0;
        this.touchActive = false;
        this.longPressRunnable = null;
        this.longClickFired = false;

        initAttributes(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.progress = 0;
        this.touchActive = false;
        this.longPressRunnable = null;
        this.longClickFired = false;

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    @Override
    public void setOnLongClickListener(@Nullable View.OnLongClickListener l) {
        // A plain long-click listener clears the custom delay, so onTouchEvent falls back to
        // Button's default handling.
        this.longClickDelay = 0;
        super.setOnLongClickListener(l);
    }

    public void setLongClickListenerWithDelay(@Nullable View.OnLongClickListener l, int delay) {
        this.longClickDelay = delay;
        super.setOnLongClickListener(l);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 stores 100 and -5 stores 0. The check compares the
        // raw argument, so calling with 150 again while at 100 still invalidates.
        if (this.progress != progress) {
            if (progress < 0) {
                this.progress = 0;
            } else if (progress > 100) {
                this.progress = 100;
            } else {
                this.progress = progress;
            }
            invalidate();
        }
    }

    public void setProgressDrawable(Drawable progressDrawable) {
        this.progressDrawable = progressDrawable;
    }

    private void drawProgress(Canvas canvas) {
        if (progressDrawable != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Float division keeps fractions: progress 40 on a width of 250 gives a 100 px clip,
            // whereas int math would give 40/100 = 0.
            float progressWidth = ((float) progress) / 100 * width;

            // The drawable is sized to the whole button and then clipped, so the fill reveals more
            // of it rather than stretching as progress changes.
            progressDrawable.setBounds(0, 0, width, height);
            canvas.save();
            canvas.clipRect(0, 0, (int) progressWidth, height);
            progressDrawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill is drawn before super.onDraw, so the text stays on top of the progress.
        drawProgress(canvas);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;

        if (this.longClickDelay <= 0) {
            handled = super.onTouchEvent(event);
        } else {
            // The scaled touch slop lets a finger drift a few pixels outside the bounds before the
            // press is dropped.
            final int touchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    longClickFired = false;
                    touchActive = true;
                    setPressed(true);
                    // post long click timeout
                    if (isLongClickable()) {
                        if (this.longPressRunnable == null) {
                            longPressRunnable = new LongPressRunnable(ProgressButton.this);
                        }
                        longPressRunnable.recordAttachCount();
                    }
                    postDelayed(longPressRunnable, this.longClickDelay);
                    break;
                case MotionEvent.ACTION_UP:
                    // A click is performed only if the delayed long press has not fired; the
                    // pending callback is removed first, so it cannot fire after the click.
                    if (isPressed() || touchActive) {
                        if (!longClickFired) {
                            removeLongPressCallback();
                            performClick();
                        }
                        longClickFired = false;
                        setPressed(false);
                    }
                    touchActive = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // With a width of 200 and a slop of 16, x counts as inside from -16 up to, but
                    // not including, 216.
                    if (!isTouchInside((int) event.getX(), (int) event.getY(), touchSlop)) {
                        if (touchActive) {
                            removeLongPressCallback();
                            longClickFired = false;
                            touchActive = false;
                        }
                        setPressed(false);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (touchActive) {
                        removeLongPressCallback();
                        longClickFired = false;
                        touchActive = false;
                    }

                    setPressed(false);
                    break;
                default:
                    break;
            }
        }
        // In the delayed mode every event is reported as handled, including actions the switch
        // ignores.
        return handled;
    }


    private void removeLongPressCallback() {
        if (this.longPressRunnable != null) {
            ProgressButton.this.removeCallbacks(this.longPressRunnable);
        }
    }

    private boolean isTouchInside(float x, float y, float touchSlop) {
        return x >= -touchSlop && y >= -touchSlop &&
                x < ((getRight() - getLeft()) + touchSlop) &&
                y < ((getBottom() - getTop()) + touchSlop);
    }

    /**
     * The protected View.getWindowAttachCount, for LongPressRunnable.
     */
    int windowAttachCount() {
        return getWindowAttachCount();
    }
}
