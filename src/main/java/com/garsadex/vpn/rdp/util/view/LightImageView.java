/*
 * An ImageView that flashes at a point. showAt centres the view on the given coordinates and pins
 * its bounds so that later parent layouts cannot move it. It then plays a 400 ms animation that
 * shrinks the view and fades it out. onLayout puts the pinned bounds back whenever the parent
 * offers different ones.
 */
package com.garsadex.vpn.rdp.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/*
 * 可以固定住当前显示区域的ImageView，在设定完固定区域后不会再受
 * ViewParent传入的新的布局位置的影响
 */
public class LightImageView extends ImageView {
    /**
     * Start and end factors: the scale goes from full size to 10%, in both axes.
     */
    private static final float SCALE_X[] = { 1f, 0.1f };
    private static final float SCALE_Y[] = { 1f, 0.1f };
    /**
     * The alpha goes from opaque to 30%.
     */
    private static final float ALPHA[] = { 1.0f, 0.3f };

    /**
     * These bounds stay at -1 until setFixedBounds pins them.
     */
    private int left = -1;
    private int top = -1;
    private int right = -1;
    private int bottom = -1;

    /**
     * Once this is true, every later layout call is forced back to the pinned bounds.
     */
    private boolean boundsFixed = false;

    public LightImageView(Context context) {
        super(context);
    }

    public LightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Calling layout() with the pinned bounds replaces any position the parent passes in.
        if (boundsFixed
                && (left != l || top != t || right != r || bottom != b)) {
            // 屏蔽掉ViewParent传入的新的View布局
            super.layout(left, top, right, bottom);
        } else {
            // When the bounds match, or nothing is pinned yet, normal layout runs.
            super.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * 设置View的布局位置。
     * 
     * @param l
     *            Left position, relative to parent
     * @param t
     *            Top position, relative to parent
     * @param r
     *            Right position, relative to parent
     * @param b
     *            Bottom position, relative to parent
     */
    private void setFixedBounds(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
        boundsFixed = true;
        // Laying out at once applies the pinned bounds without waiting for the parent's next pass.
        super.layout(l, t, r, b);
    }

    /**
     * 以指定的x, y坐标为中心显示ImageView
     */
    public void showAt(boolean isSecondaryClick, int x, int y) {
        // Shifting right by one halves the size. For example, a width of 40 and an x of 100 give a
        // left edge of 80 and a right edge of 120.
        x = x - (getWidth() >> 1);
        y = y - (getHeight() >> 1);

        setVisibility(View.VISIBLE);
        // The size comes from the last layout, so the view keeps its current dimensions and only
        // moves.
        setFixedBounds(x, y, x + getWidth(), y + getHeight());

        // 动画效果
        final ScaleAnimation scaleAnimation = new ScaleAnimation(SCALE_X[0],
                SCALE_X[1], SCALE_Y[0], SCALE_Y[1], Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(ALPHA[0],
                ALPHA[1]);

        // Passing true makes the scale and alpha animations share one interpolator.
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        // The duration set on the set applies to both child animations.
        animationSet.setDuration(400);
        animationSet.setAnimationListener(new LightAnimationListener(this));

        startAnimation(animationSet);
    }
}
