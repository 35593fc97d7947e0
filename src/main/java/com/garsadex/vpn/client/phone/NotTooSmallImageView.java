/*
 * Draws its image only when its laid-out size reaches a minimum width and height, which defaults
 * to 70×70 dp. The minimum is converted to pixels by screen density when set. onSizeChanged
 * records whether the size fits, and onDraw skips drawing when it does not.
 */
package com.garsadex.vpn.client.phone;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NotTooSmallImageView extends ImageView {
    private final float density;
    private int minWidth;
    private int minHeight;
    private boolean sizeOk = false;

    public NotTooSmallImageView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setMinSize(70, 70);
    }

    public NotTooSmallImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setMinSize(70, 70);
    }

    public NotTooSmallImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        setMinSize(70, 70);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputed only on size changes, so a later setMinSize call takes effect at the next
        // size change.
        sizeOk = (w >= this.minWidth) && (h >= this.minHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sizeOk) {
            super.onDraw(canvas);
        }
    }

    public void setMinSize(int minWidthDp, int minHeightDp) {
        // The cast truncates. For example, 70 dp at density 1.5 gives 105 px.
        this.minWidth = (int) (minWidthDp * density);
        this.minHeight = (int) (minHeightDp * density);
    }
}
