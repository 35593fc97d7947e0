/*
 * Draws the remote cursor image from a CursorRegion so that the cursor's hotspot sits at the
 * centre of this view. On layout it moves its parent so that the parent is centred on the cursor's
 * position. setCursor stores the region and calls postInvalidate, so the redraw runs later on the
 * UI thread. onDraw holds the region's monitor while it reads the pixels.
 */
package com.garsadex.vpn.rdp.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garsadex.vpn.rdp.proto.CursorRegion;

public class CursorView extends View {
    /**
     * Stays null until setCursor is called, and while it is null nothing is drawn or moved.
     */
    private CursorRegion cursor = null;
    /**
     * Bitmap filtering smooths the cursor image when the canvas is scaled by the display density.
     */
    private Paint paint = null;

    public CursorView(Context context) {
        super(context);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public CursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public CursorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cursor != null)
        {
            float density = getContext().getResources().getDisplayMetrics().density;
            // Offsets are in dp because the canvas is scaled by the density next. For example, a
            // 96 px wide view at density 2 has its centre at 24 dp, and a hotspot offsetX of 5
            // puts the image's left edge at 19.
            float offsetX = getWidth() / density / 2 - cursor.offsetX;
            float offsetY = getHeight() / density / 2 - cursor.offsetY;
            canvas.scale(density, density);
            synchronized (cursor)
            {
                try
                {
                    if (cursor.pixels != null)
                    {
                        // This overload draws a raw int colour array with a row stride of
                        // cursor.width, and the true argument keeps the alpha channel.
                        canvas.drawBitmap(cursor.pixels, 0, cursor.width, offsetX,
                                offsetY, cursor.width, cursor.height, true, paint);
                    }
                }
                catch (Exception e)
                {

                }
                
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        centerParent();
    }

    public void setCursor(CursorRegion cursor) {
        this.cursor = cursor;
        postInvalidate();
    }

    /**
     * 将父控件居中到光标位置
     */
    private void centerParent() {
        if (cursor == null) {
            return;
        }
        final View parent = (View) getParent();
        // The parent's left edge is placed half its width before cursorX, so cursorX lands in the
        // middle of the parent.
        int left = cursor.cursorX - parent.getWidth() / 2;
        int top = cursor.cursorY - parent.getHeight() / 2;

        // Before the parent has been measured its size is zero, and centring is skipped.
        if (parent.getWidth() == 0 || parent.getHeight() == 0) {
            return;
        }

        // Re-layout happens only when the position actually changes, which avoids another layout
        // pass on every call.
        if (parent.getLeft() != left || parent.getTop() != top) {
            parent.layout(left, top, left + parent.getWidth(), top + parent.getHeight());
        }
    }

}
