/*
 * Wraps a background drawable and draws a badge drawable with a count on top of it, in the
 * top-right corner. The background is inset by a fixed padding, and the badge is placed from the
 * right and top edges with an optional offset. Sizes are given in dp and turned into pixels once
 * with the display density. The drawable registers itself as callback of both children and merges
 * their states, so their redraws and state changes pass through it.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable with a count badge in its top-right corner.
 */
public class BadgeDrawable extends Drawable implements Drawable.Callback {


    private Drawable backgroundDrawable, badgeDrawable;
    private final Paint textPaint;
    private final float density;
    private final float textSize;
    private final float textPadding;
    private final float baselineOffset;
    private final int smallBadgeWidth;
    private final int largeBadgeWidth;
    private final int defaultBadgeHeight;
    private int paddingX;
    private int paddingY;
    private int count;
    private boolean badgeVisible;
    private int badgeWidth;
    private int badgeHeight;
    private int offsetX, offsetY;

    public BadgeDrawable(Context context, Drawable drawableBackground, Drawable badgeDrawable) {

        density = context.getResources().getDisplayMetrics().density;

        // With density 2.0 these give text 20px, padding 14px, baseline 24px, badge widths 40px
        // and 48px (for example (int)(40 + 0.5) = 40), and a badge height of 40px.
        textSize = 10.0f * this.density;
        textPadding = 7.0f * this.density;
        baselineOffset = 12.0f * this.density;
        smallBadgeWidth = (int) ((20.0F * this.density) + 0.5F);
        largeBadgeWidth = (int) ((24.0F * this.density) + 0.5F);
        defaultBadgeHeight = (int) ((20.0F * this.density) + 0.5F);
        paddingX = (int) ((6.0F * this.density) + 0.5F);
        paddingY = (int) ((6.0F * this.density) + 0.5F);
        // -1 differs from the 0 passed to setCount below, so that call always runs and computes
        // the badge size.
        count = -1;
        badgeVisible = true;
        offsetX = 0;
        offsetY = 0;


        this.backgroundDrawable = drawableBackground;
        this.backgroundDrawable.setCallback(this);

        this.badgeDrawable = badgeDrawable;
        this.badgeDrawable.setCallback(this);


        this.textPaint = new Paint();
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setFakeBoldText(true);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTextAlign(Paint.Align.RIGHT);


        setCount(0);
    }

    public void setCount(int inCount) {
        if (this.count != inCount) {

            this.count = inCount;

            // Counts below 10, including negative ones, use the narrow badge; from 10 up the wide
            // badge and a 0.9 text scale keep two digits inside it.
            badgeWidth = inCount < 10 ? this.smallBadgeWidth : this.largeBadgeWidth;
            badgeHeight = this.defaultBadgeHeight;

            // copyBounds returns this drawable's current bounds, which are still empty inside the
            // constructor; onBoundsChange places the badge again once real bounds arrive.
            Rect bounds = copyBounds();
            bounds.right -= offsetX;
            bounds.left = bounds.right - badgeWidth;
            bounds.top += offsetY;
            bounds.bottom = bounds.top + badgeHeight;
            badgeDrawable.setBounds(bounds);
            textPaint.setTextScaleX(inCount >= 10 ? 0.9F : 1.1F);


            invalidateSelf();
        }
    }

    public void setBadgeVisible(boolean badgeVisible) {
        this.badgeVisible = badgeVisible;

        invalidateSelf();
    }

    public void setOffsetDp(int offsetX, int offsetY) {
        // Rounds to the nearest pixel, for example 4dp at density 2.5 gives (int)(10 + 0.5) =
        // 10px.
        setOffsetPx((int) (offsetX * density + 0.5f), (int) (offsetY * density + 0.5f));
    }


    public void setOffsetPx(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // Recomputes child bounds from the unchanged own bounds so the new offset takes effect at
        // once.
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        this.backgroundDrawable.draw(canvas);

        if (badgeVisible) {
            this.badgeDrawable.draw(canvas);
            // Right-aligned text ends textPadding left of the badge's right edge; the y position
            // does not add bounds.top, so it is baselineOffset plus offsetY from the canvas
            // origin.
            canvas.drawText(Integer.toString(count), getBounds().right - this.textPadding - offsetX, baselineOffset + offsetY, this.textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {

        return 0;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The background is inset by paddingX and paddingY on every side, which getIntrinsicWidth
        // and getIntrinsicHeight add back.
        this.backgroundDrawable.setBounds(
                bounds.left + this.paddingX,
                bounds.top + this.paddingY,
                bounds.right - this.paddingX,
                bounds.bottom - this.paddingY);
        this.badgeDrawable.setBounds(
                bounds.right - badgeWidth - offsetX,
                bounds.top + offsetY,
                bounds.right - offsetX,
                bounds.top + badgeHeight + offsetY);
    }

    @Override
    public boolean isStateful() {
        return this.backgroundDrawable.isStateful() || this.badgeDrawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = false;
        // setState comes first in each expression so both children receive the state even after
        // the first one reports a change.
        changed = this.backgroundDrawable.setState(state) || changed;
        changed = this.badgeDrawable.setState(state) || changed;
        return changed;
    }

    @Override
    public int getIntrinsicWidth() {

        return this.backgroundDrawable.getIntrinsicWidth() + this.paddingX * 2;
    }

    @Override
    public int getIntrinsicHeight() {

        return this.backgroundDrawable.getIntrinsicHeight() + this.paddingY * 2;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Forwards a child's redraw request to this drawable's own callback, so the host view
        // redraws the combined image.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);

    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);

    }
}
