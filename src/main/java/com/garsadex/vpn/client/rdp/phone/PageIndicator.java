/*
 * A horizontal row of page dots with one cell per page. The selected page shows page_item1 and the
 * others show page_item2. Each cell is a square RelativeLayout, twice 15 dp on a side, with the
 * dot ImageView centred as its only child. setCurrentItem and setSelect depend on that shape when
 * they fetch getChildAt(0). setCurrentItem redraws every dot at once, while setSelect animates the
 * change by shrinking the old dot and growing the new one, each with a listener attached.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.Context;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.rdp.util.DensityUtil;

public class PageIndicator extends LinearLayout
{
    private int selectedIndex = 0;

    public PageIndicator(Context context, int pageCount)
    {
        this(context, pageCount, 0);
    }

    /**
     * The dot images and the selectedIndex field both use selectedIndex here; an out-of-range value
     * leaves the field at 0. A pageCount of zero or less adds no cells.
     */
    public PageIndicator(Context context, int pageCount, int selectedIndex)
    {
        super(context);

        setOrientation(HORIZONTAL);
        if ((selectedIndex >= 0) && (selectedIndex < pageCount))
            this.selectedIndex = selectedIndex;

        // At a density factor of 2, height is 30 px and each cell is 60 px square.
        int height = DensityUtil.dpToPx(context, 15.0f);
        int i = height * 2;
        for (int j = 0; j < pageCount; j++)
        {
            ImageView iv = new ImageView(context);
            if (j == selectedIndex)
                iv.setImageResource(R.drawable.page_item1);
            else
                iv.setImageResource(R.drawable.page_item2);

            RelativeLayout rl = new RelativeLayout(context);
            RelativeLayout.LayoutParams rpl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rpl.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl.addView(iv, rpl);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(i, i);
            // 17 is Gravity.CENTER, which centres each cell on the row's cross axis.
            llp.gravity = 17;
            addView(rl, llp);
        }
    }

    public void setCurrentItem(int iSelected)
    {
        // Unlike setSelect, this does not ignore out-of-range input; it selects page 0 instead.
        if ((iSelected >= 0) && (iSelected < getChildCount()))
            selectedIndex = iSelected;
        else
            selectedIndex = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            RelativeLayout rl = (RelativeLayout)getChildAt(i);
            ImageView iv = (ImageView)rl.getChildAt(0);

            // Clearing first stops any shrink or grow still running from setSelect.
            iv.clearAnimation();

            if (i == selectedIndex)
                iv.setImageResource(R.drawable.page_item1);
            else
                iv.setImageResource(R.drawable.page_item2);
        }
    }

    public void setSelect(int selectedIndex)
    {
        if ((selectedIndex < 0) || (selectedIndex >= getChildCount()))
            return;
        // Reselecting the current page does nothing, so no animation starts.
        if (this.selectedIndex == selectedIndex)
            return;
        // Both cells are fetched before selectedIndex is updated, so rl0 is the previously
        // selected dot.
        RelativeLayout rl0 = (RelativeLayout)getChildAt(this.selectedIndex);
        ImageView iv0 = (ImageView)rl0.getChildAt(0);

        RelativeLayout rl1 = (RelativeLayout)getChildAt(selectedIndex);
        ImageView iv1 = (ImageView)rl1.getChildAt(0);

        animateOut(iv0, iv1);
        animateIn(iv0, iv1);

        this.selectedIndex = selectedIndex;
    }

    private void animateOut(ImageView previous, ImageView current)
    {
        float from = 1.0f;
        float to = 0.61538464f;
        // The dot scales from full size to about 0.615 around its centre, because pivot type 1 is
        // RELATIVE_TO_SELF at 0.5.
        ScaleAnimation anim = new ScaleAnimation(from, to, from, to, 1, 0.5f, 1, 0.5F);
        anim.setDuration(500L);
        // With fillAfter false, the view is drawn at full scale again once the animation ends.
        anim.setFillAfter(false);
        anim.setAnimationListener(new PageShrinkListener(this, previous));
        previous.startAnimation(anim);
    }

    private void animateIn(ImageView previous, ImageView current)
    {
        float from = 0.61538464f;
        float to = 1.0f;
        ScaleAnimation anim = new ScaleAnimation(from, to, from, to, 1, 0.5f, 1, 0.5F);
        anim.setDuration(500L);
        anim.setFillAfter(false);
        anim.setAnimationListener(new PageGrowListener(this, current));
        // The new dot gets the selected image before it grows. animateOut leaves the old dot's
        // image unchanged.
        current.setImageResource(R.drawable.page_item1);
        current.startAnimation(anim);
    }
}
