/*
 * Animates a 2-D position and a zoom scale over time by repeated polling. A start method records
 * start values, targets, a duration and the start time, and picks a mode. The caller then calls
 * update on each frame and reads getCurrX, getCurrY and getCurrScale until update returns false.
 * Scroll, scale and combined modes ease a 0-to-1 time fraction through either a supplied
 * Interpolator or a built-in viscous curve, while a fling follows a constant-deceleration path
 * clamped to bounds. Once the duration elapses, the current values snap to the stored finals.
 */
package com.garsadex.vpn.rdp.util.view;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

//原Scroller只支持X，Y滚动，此类继承其思路，用来实现X，Y单或双向滚动，种支持缩放
public class FlingScroller
{
    /**
     * Selects the path update computes: 1 scroll, 2 fling, 4 scale about a pivot, 5 scroll plus
     * scale; any other value, including the 0 set when an animation ends, leaves current values
     * unchanged.
     */
    private int             mode;

    // X = actual X, Y = Actual Y, Scale = ACtual SCale
    private float           startX = 0;
    private float           startY = 0;
    private float           startScale = 1;
    private float           finalX = 0;
    private float           finalY = 0;
    private float           finalScale = 0;
    private float           deltaX;
    private float           deltaY;
    private float           deltaScale;
    private float           pivotX = 0;
    private float           pivotY = 0;
    private int             duration;
    private long            startTime;
    private float           minX = 0;
    private float           maxX = 0;
    private float           minY = 0;
    private float           maxY = 0;
    private float           currX = 0;
    private float           currY = 0;
    private float           currScale = 1;
    /**
     * Reciprocal of duration, so timePassed * timeScale runs from 0 toward 1 over the animation.
     */
    private float           timeScale;

    private float           velocityDirX = 0;
    private float           velocityDirY = 0;
    private float           flingVelocity;
    /**
     * Fling deceleration in pixels per second squared, fixed at construction from screen density
     * and the platform scroll friction; it sets both the fling length and its duration.
     */
    private final float     deceleration;

    private Interpolator           interpolator;
    /**
     * Volatile so a thread other than the one calling update sees completion; true until a start
     * method runs.
     */
    private volatile boolean finished = true;

    private float           sharpness;
    /**
     * Multiplier that makes applyViscousFluid return 1 at input 1; each start method recomputes
     * it.
     */
    private float           normalization;

    public FlingScroller(Context context, float currX, float currY, float currScale)
    {
        this.currX = currX;
        finalX = currX;
        this.currY = currY;
        finalY = currY;
        this.currScale = currScale;
        finalScale = currScale;
        deceleration = context.getResources().getDisplayMetrics().density
                * 160.0f * 386.0878f * ViewConfiguration.getScrollFriction();
    }

    public final boolean isFinished()
    {
        return finished;
    }

    /**
     * Jumps straight to the given values; finished takes the argument, so passing false leaves the
     * mode, start time and deltas in place and the next update overwrites the current values
     * again.
     */
    public final void forceFinished(boolean finish, float finalX, float finalY, float finalScale)
    {
        finished = finish;
        this.finalX = finalX;
        this.finalY = finalY;
        this.finalScale = finalScale;
        this.currX = this.finalX;
        this.currY = this.finalY;
        this.currScale = this.finalScale;
    }

    public final float getCurrX()
    {
        return currX;
    }

    public final float getCurrY()
    {
        return currY;
    }

    public final float getCurrScale()
    {
        return currScale;
    }

    public final float getFinalX()
    {
        return finalX;
    }

    public final float getFinalY()
    {
        return finalY;
    }

    public final float getFinalScale()
    {
        return finalScale;
    }

    /**
     * Returns true while an animation was running, including the call that finishes it, and false
     * once finished, so callers can loop until false.
     */
    public boolean update()
    {
        if (!finished)
        {
            int timePassed = (int)(AnimationUtils.currentAnimationTimeMillis() - startTime);
            // Once the elapsed time reaches duration the current values snap to the finals; with a
            // duration of 0 this branch runs on the first call.
            if (timePassed < duration)
            {
                switch (mode)
                {

                case 2:
                    float timePassedSeconds = timePassed / 1000.0f;
                    // Distance along the fling direction under constant deceleration, v*t -
                    // a*t*t/2; it peaks exactly at duration, where v = a*t.
                    float distance = flingVelocity * timePassedSeconds - (deceleration * timePassedSeconds * timePassedSeconds / 2.0f);
                    // Each axis gets its share by the unit direction and is clamped to the bounds
                    // given to startFling.
                    currX = startX + distance * velocityDirX;
                     currX = Math.min(currX, maxX);
                     currX = Math.max(currX, minX);

                    currY = startY + distance * velocityDirY;
                     currY = Math.min(currY, maxY);
                     currY = Math.max(currY, minY);
                    break;
                case 1:
                    float x = timePassed * timeScale;
                    if(interpolator == null)
                        x = applyViscousFluid(x);
                    else
                        x = interpolator.getInterpolation(x);
                    
                    currX = startX + deltaX * x;
                    currY = startY + deltaY * x;
                    break;
                case 4:
                    x = timePassed * timeScale;
                    float deltaSc;
                    if (interpolator==null)
                        deltaSc = applyViscousFluid(x);
                    else
                        deltaSc = interpolator.getInterpolation(x);
                    currScale = startScale + deltaSc*deltaScale;
                    // keep the pivot point fixed while scaling
                    this.currX = this.startX + pivotX / startScale - pivotX / currScale;
                    this.currY = this.startY + pivotY / startScale - pivotY / currScale;
                    break;
                case 5:
                    x = timePassed * timeScale;
                    if(interpolator == null)
                        x = applyViscousFluid(x);
                    else
                        x = interpolator.getInterpolation(x);
                    
                    currScale = startScale + deltaScale * x;
                    // Linear movement by deltaX is added to the same pivot correction as mode 4,
                    // both driven by one eased fraction.
                    this.currX = this.startX + deltaX * x + pivotX / startScale - pivotX / currScale;
                    this.currY = this.startY + deltaY * x + pivotY / startScale - pivotY / currScale;
                    break;
                default:
                    break;
                }
            }
            else
            {
                mode = 0;
                currX = finalX;
                currY = finalY;
                currScale = finalScale;
                finished = true;
            }
            return true;

        }
        else
            return false;
    }

    public void startScaling(float startX, float finalX, float startY, float finalY, float startScale, float finalScale, float pivotX, float pivotY, Interpolator interpolator)
    {
        // Uses a default duration of 80 ms, as startScroll does.
        startScalingFor(startX, finalX, startY, finalY, startScale, finalScale, pivotX, pivotY, interpolator, 80);
    }

    public void startScroll(float startX, float finalX, float startY, float finalY, Interpolator interpolator)
    {
        startScrollFor(startX, finalX, startY, finalY, interpolator, 80);
    }

    public void startScalingFor(float startX, float finalX, float startY, float finalY, float startScale, float finalScale, float pivotX, float pivotY, Interpolator interpolator, int duration)
    {
        mode = 4;
        finished = false;
        this.startX = startX;
        this.startY = startY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        // finalX and finalY are applied only when the duration ends; in between, mode 4 derives
        // the position from the pivot.
        this.finalX = finalX;
        this.finalY = finalY;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();

        this.startScale = startScale;
        this.finalScale = finalScale;
        deltaScale = finalScale - startScale;
        this.timeScale = 1.0f / this.duration;
        // sharpness and normalization must be set before applyViscousFluid(1) runs, and
        // normalization must be 1 then because the function multiplies by it; otherwise a value
        // left by an earlier animation would skew the new factor.
        this.sharpness = 8.0f;
        this.normalization = 1.0f;
        this.normalization = 1.0f / applyViscousFluid(1.0F);
        this.interpolator = interpolator;
    }

    public void startScrollFor(float startX, float finalX, float startY, float finalY, Interpolator interpolator, int duration)
    {
        mode = 1;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.finalX = finalX;
        this.finalY = finalY;
        deltaX = finalX - startX;
        deltaY = finalY - startY;
        this.timeScale = 1.0f / this.duration;
        this.sharpness = 8.0f;
        this.normalization = 1.0f;
        this.normalization = 1.0f / applyViscousFluid(1.0F);
        this.interpolator = interpolator;
    }

    public void startScrollAndScale(float startX, float nextWarehouseX, float finalX,
            float startY, float nextWarehouseY, float finalY, float startScale,
            float finalScale, float pivotX, float pivotY,
            Interpolator interpolator, int duration)
    {
        mode = 5;
        this.startX = startX;
        this.startY = startY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        finished = false;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.startScale = startScale;
        this.finalX = finalX;
        this.finalY = finalY;
        this.finalScale = finalScale;
        // The linear part of the move spans finalX - nextWarehouseX rather than finalX - startX,
        // and update adds it to startX.
        deltaX = finalX - nextWarehouseX;
        deltaY = finalY - nextWarehouseY;
        deltaScale = finalScale - startScale;
        this.timeScale = 1.0f / this.duration;
        this.sharpness = 8.0f;
        this.normalization = 1.0f;
        this.normalization = 1.0f / applyViscousFluid(1.0F);
        this.interpolator = interpolator;
    }

    public void startFling(float startX, float startY, float velocityX, float velocityY, float minX, float maxX, float minY, float maxY)
    {
        mode = 2;
        finished = false;

        // For example, velocity (300, 400) gives speed 500 and direction (0.6, 0.8); if
        // deceleration were 2500, duration is 200 ms and the total distance 50, so finalX = startX
        // + 30 and finalY = startY + 40 before clamping.
        this.flingVelocity = (float)Math.hypot(velocityX, velocityY);
        this.duration = (int)(1000.0f * flingVelocity / deceleration);
        startTime = AnimationUtils.currentAnimationTimeMillis();
        this.startX = startX;
        this.startY = startY;
        // A zero velocity would give 0/0, so the direction falls back to 1; distance and duration
        // are then 0, so the fling ends on the first update at the start position.
        velocityDirX = flingVelocity == 0 ? 1 : velocityX / flingVelocity;
        velocityDirY = flingVelocity == 0 ? 1 : velocityY / flingVelocity;
        float totalDistance = flingVelocity * flingVelocity / (2.0f * deceleration);

        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;

        // The distance is rounded per axis and clamped with min then max, so if a minimum exceeds
        // its maximum the minimum wins.
        finalX = startX + (Math.round(totalDistance * velocityDirX));
        finalX = Math.min(finalX, this.maxX);
        finalX = Math.max(finalX, this.minX);

        finalY = startY + (Math.round(totalDistance * velocityDirY));
        finalY = Math.min(finalY, this.maxY);
        finalY = Math.max(finalY, this.minY);
    }

    private float applyViscousFluid(float x)
    {
        // The input is stretched by sharpness; below 1 it follows x - (1 - e^-x), rising slowly at
        // first, and above 1 it approaches a limit exponentially.
        x = this.sharpness * x;
        return (x < 1.0f ? x - (1.0f - (float)Math.exp(-x)) : (1.0f - (float)Math.exp(1.0f - x)) * (1.0f - 0.36787945f) + 0.36787945f) * normalization;
    }

    public void setFinalX(float x)
    {
        finalX = x;
        // deltaX is rebuilt against startX, so a running scroll retargets on its next update,
        // while a fling only lands on the new finalX at the end.
        deltaX = finalX - startX;
    }

    public void setFinalY(float y)
    {
        finalY = y;
        deltaY = finalY - startY;
    }

    public void setFinalScale(float finalScale)
    {
        // Shifts the end position so the pivot stays fixed under the new scale; with pivotX 100,
        // an old finalScale of 2 and a new one of 4, finalX grows by 50 - 25 = 25.
        this.finalX += pivotX / this.finalScale - pivotX / finalScale;
        this.finalY += pivotY / this.finalScale - pivotY / finalScale;
        this.finalScale = finalScale;
        deltaScale = this.finalScale - startScale;
    }
    
}
