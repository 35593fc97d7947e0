/*
 * Row of page dots for a ScrollLayout. Binding reads the layout's page count and current screen,
 * draws one dot per page with the current one highlighted, and installs a screen-change listener
 * so the dots follow scrolling. Each dot's tag is its page index, and all dots share one click
 * listener.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class PageControlView extends LinearLayout {

    /**
     * Set by bindScrollLayout and null until then.
     */
    ScrollLayout scrollLayout;
    private String logTag = "PageControlView";
    private Context context;
    /**
     * Child count taken at bind time; pages added later are not counted until the layout is bound
     * again.
     */
    private int pageCount;
    public View.OnClickListener pageClickListener;

    public PageControlView(Context context, AttributeSet att) {
        super(context, att);
        pageClickListener = new PageIndicatorClickListener(this);
        this.context = context;
    }

    public void bindScrollLayout(ScrollLayout layout) {
        Log.doNothing();

        scrollLayout = layout;
        // Read before drawing so drawPageDots uses the new count.
        pageCount = scrollLayout.getChildCount();
        drawPageDots(scrollLayout.getmCurScreen());
        scrollLayout.setOnScreenChangeListener(new PageChangeListener(this));
    }

    void drawPageDots(int defaultPageLocation) {
        Log.doNothing();

        // With one page or none, no dots are drawn; e.g. 12 favorites give a single page and no
        // indicator.
        if (pageCount > 1) {
            // A location above pageCount returns early and keeps the old dots; a location equal to
            // pageCount passes but matches no dot, so every dot is drawn plain.
            if (defaultPageLocation > pageCount) {
                Log.doNothing();
                return;
            }
            // All children are removed before redrawing, so repeated calls do not stack dots.
            removeAllViews();
            Log.doNothing();
            for (int i = 0; i < pageCount; i++) {
                ImageView pageIcon = new ImageView(context);
                pageIcon.setTag(i);
                pageIcon.setOnClickListener(pageClickListener);
                // The current page gets the "over" image on a dark background, other pages the
                // plain image, both with 7-pixel side margins.
                if (defaultPageLocation == i) {
                    Log.doNothing();
                    pageIcon.setImageResource(R.drawable.es_paging_over);
                    pageIcon.setBackgroundResource(android.R.color.background_dark);
                    pageIcon.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.setMargins(7, 0, 7, 0);
                    pageIcon.setLayoutParams(params);
                    addView(pageIcon);
                } else {
                    Log.doNothing();
                    pageIcon.setImageResource(R.drawable.es_paging);
                    pageIcon.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.setMargins(7, 0, 7, 0);
                    pageIcon.setLayoutParams(params);
                    addView(pageIcon);
                }
            }
        }
    }
}
