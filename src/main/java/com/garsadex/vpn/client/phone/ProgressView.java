/*
 * Draws a circular progress display: a faint background ring, two fainter outer rings, and a
 * gradient arc from arcStart to arcEnd, with optional text and a percentage in the middle. In
 * normal mode the arc runs from 0 to the progress and can be animated. In cyclic mode the arc is
 * the segment between the previous and the new progress, wraps past the maximum, and is driven by
 * messages that startLoop and stopLoop post to ProgressViewHandler. animateProgress is where the
 * target is clamped, currentProgress is updated, and the view either animates or redraws.
 * onSizeChanged builds the gradient that onDraw uses.
 */
package com.garsadex.vpn.client.phone;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.AWorkAttrs;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class ProgressView extends View {
    private final Paint paint = new Paint();

    /**
     * The first and last colors match, so the sweep has no seam where 360 degrees meets 0. With a
     * single color, onDraw paints it flat instead of using the shader.
     */
    private int[] gradientColors = {0xFF4FD174, 0xFF3399FF, 0xFF33CC00, 0xFF3399FF, 0xFF4FD174};

    private SweepGradient sweepGradient;

    /**
     * Defaults to 360, so by default one progress unit equals one degree of arc.
     */
    private int maxProgress;
    private int currentProgress = 0;
    private boolean cyclic = false;
    int loopInterval;
    int loopStep;

    private boolean animate = true;
    private boolean showPercent = true;

    private int textSize = 50;
    private String text = "";
    private TextView attachedTextView;

    public ProgressView(Context context) {
        this(context, (AttributeSet) null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AWorkAttrs.ProgressView);

        // 获得在xml中配置的max值
        currentProgress = 0;
        // Attribute indices 0 to 5 in AWorkAttrs.ProgressView are read as max, animate, show
        // percent, cyclic, loop interval and loop step.
        this.maxProgress = typedArray.getInt(0, 360);
        this.animate = typedArray.getBoolean(1, animate);
        this.showPercent = typedArray.getBoolean(2, showPercent);

        cyclic = typedArray.getBoolean(3, false);

        // Cyclic mode forces animation and the percentage off, and only then reads the loop
        // settings (defaults 200 and 20). Otherwise loopInterval and loopStep stay 0 until
        // startLoop sets them.
        if(cyclic) {
            animate = false;
            showPercent = false;

            loopInterval = typedArray.getInt(4, 200);
            loopStep = typedArray.getInt(5, 20);
        }
        typedArray.recycle();
    }

    public int getMax() {
        return maxProgress;
    }

    public void setText(String text) {
        updateText(text, !cyclic);
    }

    /**
     * With an attached TextView the text goes only there and this view is not redrawn. Otherwise
     * the flag triggers an instant redraw of the arc from 0 to currentProgress. In cyclic mode
     * setText passes false, so the new text appears only at the next draw.
     */
    public void updateText(String text, boolean animate) {
        if(attachedTextView != null) {
            attachedTextView.setText(text);
            return;
        }

        this.text = text;
        if(animate)
            animateProgress(0, currentProgress, 0, false);
    }

    public void setTextView(TextView tv) {
        attachedTextView = tv;
    }

    public void setMax(int max) {
        // Negative or unchanged values are ignored. A new max re-applies the current progress so
        // that it is clamped to the new range.
        if (max >= 0 && maxProgress != max) {
            maxProgress = max;
            setProgress(currentProgress);
        }
    }

    public void setProgress(int progress) {
        Log.logDebug("ProgressView", "setProgress..progress:" + progress);
        if (progress < 0)
            progress = 0;
        if (progress > maxProgress)
            progress = maxProgress;
        // Example, cyclic with max 360: current 340 plus a step of 20 draws the arc from 340 to
        // 360, then animateProgress wraps currentProgress to 0. A step of 30 is first clamped to
        // 360, so it also wraps to 0 rather than 10.
        if(cyclic)
            animateProgress(currentProgress, progress, currentProgress, animate);
        else
            animateProgress(0, progress, currentProgress, animate);
    }

    public void fillProgress() {
        animateProgress(0, maxProgress, 0, false);
    }

    int arcStart = 0;
    int arcEnd = 0;

    /**
     * start is where the arc begins, end is the target, and currProgress is where an animation
     * starts from.
     */
    private void animateProgress(int start, int end, int currProgress, boolean animate) {
        if (end < 0)
            end = 0;
        if (end > maxProgress)
            end = maxProgress;
        // The animator runs from currProgress to end over one second. arcStart and arcEnd are not
        // set in this branch; the update listener receives start.
        if (animate) {
            ValueAnimator anim = ValueAnimator.ofInt(currProgress, end);
            anim.setDuration(1000);
            anim.setInterpolator(new ProgressInterpolator(this));
            anim.addUpdateListener(new ProgressAnimationListener(this, start));
            anim.start();
        } else {
            arcStart = start;
            arcEnd = end;
            invalidate();
        }
        // Updated at once, not when the animation ends, so calls made during an animation build on
        // the target value.
        currentProgress = end;
        if(cyclic) {
            // Wraps only at or past max: with max 360, a value of 360 becomes 0.
            if(currentProgress >= maxProgress)
                currentProgress -= maxProgress;
        }
    }

    public void incrementProgress(int count) {
        setProgress(currentProgress + count);
    }

    private int viewWidth;
    private int viewHeight;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        Log.logDebug("ProgressView", "onWindowVisibilityChanged..visibility=" + visibility);
        // Hiding the window stops a running cyclic loop with progress 0; becoming visible again
        // does not restart it.
        if (android.view.View.INVISIBLE == visibility
                || android.view.View.GONE == visibility) {
            stopLoop();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    Handler handler = new ProgressViewHandler(this);

    public void startLoopMode() {
        startLoop(loopInterval, loopStep);
    }

    boolean loopStarted = false;
    /**
     * Ignored outside cyclic mode and while loopStarted is set; message 1 goes to
     * ProgressViewHandler.
     */
    public void startLoop(int loopInterval, int loopStep) {
        if(!cyclic)
            return;

        if(loopStarted)
            return;
        this.loopInterval = loopInterval;
        this.loopStep = loopStep;
        loopStarted = true;
        handler.sendEmptyMessage(1);
    }

    public void stopLoop() {
        stopLoopWithValue(0);
    }

    /**
     * Sends message 3 with the final progress in arg1. Does nothing if cyclic mode is off or no
     * loop was started.
     */
    public void stopLoopWithValue(int progress) {
        if(!cyclic)
            return;

        if(!loopStarted)
            return;

        Message msg = handler.obtainMessage(3, progress, 0);
        handler.sendMessage(msg);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Rebuilt on each size change so the gradient is centered on the new view. onDraw uses it
        // when more than one color is configured.
        sweepGradient = new SweepGradient(viewWidth / 2, viewHeight / 2,
                gradientColors, null);
    }

    private float progressToAngle(int progress) {
        return (float) progress / (float) maxProgress * 360f;
    }

	@Override
	protected void onDraw(Canvas canvas) {
        // Integer division happens before the float conversion. For example, a 401x300 view gives
        // radius 150, center (200, 150), arcRadius 90 and stroke width 27.
        float radius = Math.min(viewWidth, viewHeight) / 2;
        float centerX = viewWidth / 2;
        float centerY = viewHeight / 2;
        float arcRadius = radius * 0.6f;
        float arcStrokeWidth = arcRadius * 0.3f;//内部白色部分

		// Background ring.
		resetPaint();
        // The bounds extend half a stroke beyond r, so r is the ring's inner edge: with r 90 and
        // stroke 27 the ring covers radii 90 to 117.
        final RectF centerArcScope = createArcBounds(centerX, centerY, arcRadius, arcStrokeWidth);

        paint.setStrokeWidth(arcStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setAlpha(60);
        canvas.drawArc(centerArcScope, 0f, 360f, false, paint);

        drawOuterRings(canvas, centerX, centerY, arcRadius, arcStrokeWidth);

        // Rotating by -90 degrees makes angle 0 point up, so the arc starts at twelve o'clock and
        // grows clockwise.
        resetPaint();
        // Set to counterclockwise rotate 90 degrees
        canvas.rotate(-90f, centerX, centerY);
        paint.setStrokeWidth(arcStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        if(gradientColors.length > 1)
            paint.setShader(sweepGradient);
        else
            paint.setColor(gradientColors[0]);

		// The second angle is the sweep length, not the end angle. With max 360, arcStart 90 and
		// arcEnd 180 draw 90 degrees starting at three o'clock.
		canvas.drawArc(centerArcScope, progressToAngle(arcStart), progressToAngle(arcEnd - arcStart), false, paint);

        // Recovery rotating.
        if(!TextUtils.isEmpty(text) || showPercent) {
            // The rotation is undone only when text will be drawn, since nothing else is drawn
            // after the arc.
            canvas.rotate(90f, centerX, centerY);
            resetPaint();
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAlpha(150);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // ascent is negative, so this is the offset from the baseline to the middle of the
            // text; subtracting it centers the text vertically on centerY.
            float textCenterY = (fm.descent + fm.ascent) / 2;
            centerY -= textCenterY;
            // With an attached TextView the text is not drawn here, and the percentage is placed
            // relative to that view's bottom edge instead.
            if(attachedTextView == null) {
                if(!TextUtils.isEmpty(text)) {
                    canvas.drawText(text, centerX, centerY, paint);
                    // When text is drawn, the percentage line moves down one and a half line
                    // heights below it.
                    centerY = (float)(centerY + 1.5 * (fm.descent - fm.top + 0));
                }
            } else
                centerY = (float)(attachedTextView.getBottom() - 2 * textCenterY);

            if(showPercent) {
                // Draw progress percent.
                paint.setColor(0xFF00FF00);
                // Truncated, not rounded: arcEnd 100 of max 360 gives 27.7, shown as 27%.
                String percentage = ((int) ((float) arcEnd / (float) maxProgress * 100)) + "%";
                canvas.drawText(percentage, centerX, centerY, paint);
            }
        }

	}

    private void drawOuterRings(Canvas canvas, float centerX, float centerY, float arcRadius, float arcStrokeWidth) {
        // The outer rings sit just outside the main ring. For arcRadius 90 and stroke 27, the
        // first spans radii 117 to about 135.9 and the second about 135.9 to 147.2, inside a
        // radius of 150.
        float ringRadius = arcRadius + arcStrokeWidth;
        float ringStrokeWidth = arcStrokeWidth * 0.7f;
        resetPaint();
        RectF ringClip = createArcBounds(centerX, centerY, ringRadius, ringStrokeWidth);
        paint.setStrokeWidth(ringStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setAlpha(0x1e);
        canvas.drawArc(ringClip, 0f, 360f, false, paint);

        float outerStrokeWidth = ringStrokeWidth * 0.6f;
        resetPaint();
        ringClip = createArcBounds(centerX, centerY, ringRadius + ringStrokeWidth, outerStrokeWidth);
        paint.setStrokeWidth(outerStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setAlpha(0x0a);
        canvas.drawArc(ringClip, 0f, 360f, false, paint);
    }

    private RectF createArcBounds(float centerX, float centerY, float r, float strokeWidth) {
        RectF scope = new RectF(centerX - r - strokeWidth / 2f, centerY - r
                - strokeWidth / 2f, centerX + r + strokeWidth / 2f, centerY + r
                + strokeWidth / 2f);
        return scope;
    }

    private void resetPaint() {
        // reset clears the shader, alpha and stroke settings left by the previous section, so each
        // section sets its paint from scratch.
        paint.reset();
        paint.setAntiAlias(true);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultSize = 400;

		setMeasuredDimension(measureSize(defaultSize, widthMeasureSpec),
				measureSize(defaultSize, heightMeasureSpec));
	}

	private int measureSize(int defaultSize, int sizeSpec) {
		int result = defaultSize;
		int specMode = MeasureSpec.getMode(sizeSpec);
		int specSize = MeasureSpec.getSize(sizeSpec);

		// EXACTLY uses the given size, AT_MOST caps the 400 default at the limit (wrap_content in
		// a 300 px parent gives 300), and UNSPECIFIED gives 400.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(defaultSize, specSize);
		} else {
			result = defaultSize;
		}
		return result;
	}
}
