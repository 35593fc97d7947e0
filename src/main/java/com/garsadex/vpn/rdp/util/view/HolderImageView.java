package com.garsadex.vpn.rdp.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/*
 * 可以固定住当前显示区域的ImageView，在设定完固定区域后不会再受
 * ViewParent传入的新的布局位置的影响
 */
public class HolderImageView extends ImageView {
    /**
     * -1 is only a starting value; boundsFixed alone decides whether these bounds apply.
     */
    private int left = -1;
    private int top = -1;
    private int right = -1;
    private int bottom = -1;

    private boolean boundsFixed = false;

    public HolderImageView(Context context) {
        super(context);
    }

    public HolderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HolderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The nested layout call reports the fixed bounds, which then match and take the else
        // branch, so the override does not repeat.
        if (boundsFixed
                && (left != l || top != t || right != r || bottom != b)) {
            // 屏蔽掉ViewParent传入的新的View布局
            super.layout(left, top, right, bottom);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }

    /**
     * 设置View的布局位置。
     * @param l Left position, relative to parent
     * @param t Top position, relative to parent
     * @param r Right position, relative to parent
     * @param b Bottom position, relative to parent
     */
    public void setFixedBounds(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
        // Nothing in this class clears the flag, so the bounds stay fixed until setFixedBounds is
        // called again.
        boundsFixed = true;
        super.layout(l, t, r, b);
    }
}
