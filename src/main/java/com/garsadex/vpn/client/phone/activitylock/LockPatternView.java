package com.garsadex.vpn.client.phone.activitylock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 dot grid on which an unlock pattern is drawn with one finger. A touched dot joins the
 * pattern (a dot lying straight between two joined dots joins too), grows briefly and is linked to
 * the previous one by a line. The listener hears when a drawing starts (refreshRecords), grows
 * (replaceRecords), is finished (addRecords) and is cleared (clearRecords).
 */
public class LockPatternView extends View {

    /** The radius of a dot at rest, in pixels. */
    float dotRadius;

    /** The radius a dot grows to when it joins the pattern. */
    float activatedDotRadius;

    /** The interpolator of the dots' grow and shrink animation. */
    Interpolator dotInterpolator;

    /** The interpolator of the line that follows a newly joined dot. */
    Interpolator lineInterpolator;

    private final DotState[][] dotStates = new DotState[3][3];

    private final boolean[][] selected = new boolean[3][3];

    private final List<LockRecord> pattern = new ArrayList<LockRecord>(9);

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Path path = new Path();

    private LockRecordListener listener;

    private DisplayMode displayMode = DisplayMode.Correct;

    private boolean inputEnabled = true;

    private boolean patternInProgress = false;

    private float inProgressX = -1;

    private float inProgressY = -1;

    private float cellWidth;

    private float cellHeight;

    private final int normalColor = Color.WHITE;

    private final int correctColor = Color.WHITE;

    private final int wrongColor = Color.parseColor("#F4511E");

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotRadius = dp(context, 6);
        activatedDotRadius = dp(context, 12);
        dotInterpolator = new LockEaseInterpolator();
        lineInterpolator = new LockCurveInterpolator();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                dotStates[i][j] = new DotState();
                dotStates[i][j].radius = dotRadius;
            }
        }
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(dp(context, 3));
        setClickable(true);
    }

    private static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public void setOnPatternListener(LockRecordListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void disableInput() {
        inputEnabled = false;
    }

    /**
     * Removes the drawn pattern and shows the grid at rest. The listener is not told.
     */
    public void clearPattern() {
        resetPattern();
    }

    private void resetPattern() {
        pattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                selected[i][j] = false;
                DotState state = dotStates[i][j];
                if (state.animator != null) {
                    state.animator.cancel();
                    state.animator = null;
                }
                state.radius = dotRadius;
                state.translationX = Float.MIN_VALUE;
                state.translationY = Float.MIN_VALUE;
            }
        }
        displayMode = DisplayMode.Correct;
        patternInProgress = false;
        invalidate();
    }

    /**
     * Animates the radius of one dot from start to end and runs endAction when the animation ends.
     */
    void startRadiusAnimation(float start, float end, long duration, Interpolator interpolator,
            DotState state, Runnable endAction) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(new DotRadiusUpdateListener(this, state));
        if (endAction != null) {
            animator.addListener(new RunnableEndListener(this, endAction));
        }
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int width = resolveSide(widthMeasureSpec, screenWidth);
        int height = resolveSide(heightMeasureSpec, screenWidth);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private static int resolveSide(int measureSpec, int fallback) {
        int size = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                return fallback;
            case MeasureSpec.AT_MOST:
                return Math.min(size, fallback);
            default:
                return size;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        cellWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        cellHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth + cellWidth / 2.0f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2.0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resetPattern();
                LockRecord hit = detectAndAddHit(x, y);
                if (hit != null) {
                    patternInProgress = true;
                    if (listener != null) {
                        listener.refreshRecords();
                    }
                    notifyProgress();
                }
                inProgressX = x;
                inProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                int before = pattern.size();
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectAndAddHit(x, y);
                if (pattern.size() > before) {
                    if (!patternInProgress) {
                        patternInProgress = true;
                        if (listener != null) {
                            listener.refreshRecords();
                        }
                    }
                    notifyProgress();
                }
                inProgressX = x;
                inProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    cancelLineAnimations();
                    if (listener != null) {
                        listener.addRecords(new ArrayList<LockRecord>(pattern));
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress) {
                    resetPattern();
                    if (listener != null) {
                        listener.clearRecords();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void notifyProgress() {
        if (listener != null) {
            listener.replaceRecords(new ArrayList<LockRecord>(pattern));
        }
    }

    private void cancelLineAnimations() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                DotState state = dotStates[i][j];
                if (state.animator != null) {
                    state.animator.cancel();
                    state.translationX = Float.MIN_VALUE;
                    state.translationY = Float.MIN_VALUE;
                }
            }
        }
    }

    /**
     * Adds the dot under (x, y), and any dot lying straight between it and the last joined dot,
     * to the pattern. Returns the dot hit, or null.
     */
    private LockRecord detectAndAddHit(float x, float y) {
        LockRecord cell = checkForNewHit(x, y);
        if (cell == null) {
            return null;
        }
        if (!pattern.isEmpty()) {
            LockRecord last = pattern.get(pattern.size() - 1);
            int dRow = cell.getRow() - last.getRow();
            int dColumn = cell.getColumn() - last.getColumn();
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int middleRow = last.getRow() + dRow / 2;
                int middleColumn = last.getColumn() + dColumn / 2;
                if ((dRow % 2 == 0) && (dColumn % 2 == 0) && !selected[middleRow][middleColumn]) {
                    addCell(LockRecord.of(middleRow, middleColumn));
                }
            }
        }
        addCell(cell);
        return cell;
    }

    private void addCell(LockRecord cell) {
        float startX = pattern.isEmpty() ? centerX(cell.getColumn())
                : centerX(pattern.get(pattern.size() - 1).getColumn());
        float startY = pattern.isEmpty() ? centerY(cell.getRow())
                : centerY(pattern.get(pattern.size() - 1).getRow());
        selected[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        startCellActivatedAnimation(cell, startX, startY);
    }

    private void startCellActivatedAnimation(LockRecord cell, float startX, float startY) {
        DotState state = dotStates[cell.getRow()][cell.getColumn()];
        startRadiusAnimation(dotRadius, activatedDotRadius, 96L, lineInterpolator, state,
                new CellAnimationRunnable(this, state));
        float endX = centerX(cell.getColumn());
        float endY = centerY(cell.getRow());
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new DotPositionUpdateListener(this, state, startX, endX, startY, endY));
        animator.addListener(new DotAnimationClearListener(this, state));
        animator.setInterpolator(dotInterpolator);
        animator.setDuration(100L);
        animator.start();
        state.animator = animator;
    }

    private LockRecord checkForNewHit(float x, float y) {
        if (cellWidth <= 0 || cellHeight <= 0) {
            return null;
        }
        int row = hitIndex(y - getPaddingTop(), cellHeight);
        int column = hitIndex(x - getPaddingLeft(), cellWidth);
        if (row < 0 || column < 0 || selected[row][column]) {
            return null;
        }
        return LockRecord.of(row, column);
    }

    /**
     * Returns the row or column whose inner hit area (60% of the cell) contains the offset, or -1.
     */
    private static int hitIndex(float offset, float cellSize) {
        float hitSize = cellSize * 0.6f;
        for (int i = 0; i < 3; i++) {
            float start = i * cellSize + (cellSize - hitSize) / 2.0f;
            if (offset >= start && offset <= start + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private int currentColor(boolean partOfPattern) {
        if (!partOfPattern) {
            return normalColor;
        }
        if (displayMode == DisplayMode.Wrong) {
            return wrongColor;
        }
        return correctColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line between the joined dots, then the dots on top of it.
        if (!pattern.isEmpty()) {
            pathPaint.setColor(currentColor(true));
            pathPaint.setAlpha(160);
            path.rewind();
            boolean first = true;
            for (LockRecord cell : pattern) {
                DotState state = dotStates[cell.getRow()][cell.getColumn()];
                float cx = centerX(cell.getColumn());
                float cy = centerY(cell.getRow());
                if (first) {
                    path.moveTo(cx, cy);
                    first = false;
                } else if (state.translationX != Float.MIN_VALUE && state.translationY != Float.MIN_VALUE) {
                    // The line still grows towards this dot.
                    path.lineTo(state.translationX, state.translationY);
                } else {
                    path.lineTo(cx, cy);
                }
            }
            if (patternInProgress) {
                path.lineTo(inProgressX, inProgressY);
            }
            canvas.drawPath(path, pathPaint);
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                DotState state = dotStates[i][j];
                dotPaint.setColor(currentColor(selected[i][j]));
                dotPaint.setAlpha((int) (255 * state.alpha));
                canvas.drawCircle(centerX(j), centerY(i), state.radius * state.scale, dotPaint);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new LockState(superState, PatternCodec.toPatternString(pattern),
                displayMode.ordinal(), inputEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof LockState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        LockState lockState = (LockState) state;
        super.onRestoreInstanceState(lockState.getSuperState());
        resetPattern();
        List<LockRecord> restored = PatternCodec.fromPatternString(lockState.pattern);
        if (restored != null) {
            for (LockRecord cell : restored) {
                selected[cell.getRow()][cell.getColumn()] = true;
                pattern.add(cell);
            }
        }
        displayMode = DisplayMode.values()[lockState.displayMode];
        inputEnabled = lockState.inputEnabled;
        invalidate();
    }
}
