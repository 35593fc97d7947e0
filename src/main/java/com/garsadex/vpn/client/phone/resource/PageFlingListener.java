/*
 * Turns horizontal flings on the favorite screen into page turns of the activity's scroll layout,
 * then refreshes the adapter of the page now shown. Only the horizontal distance between the down
 * and up events decides the direction; velocity plays no part.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Context;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.BaseAdapter;

class PageFlingListener extends GestureDetector.SimpleOnGestureListener {
    final FavoriteActivity activity;
    
    PageFlingListener(FavoriteActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;

        WindowManager w = (WindowManager)this.activity.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        int width = d.getWidth();
        // A fling must cover more than a tenth of the display width, e.g. more than 108 px on a
        // screen 1080 px wide.
        int slide = width / 10;

        // Without a scroll layout or a start event, the fling is ignored and false is returned.
        if (this.activity.scrollLayout != null && e1 != null) {
            // A move to the left goes to the next page, a move to the right to the previous one.
            if ((e2.getX() - e1.getX()) < (-slide)) {
                this.activity.scrollLayout.scrollToNext(null);

                // Looked up after scrolling, so getCurScreen gives the new page; pageAdapters is
                // indexed by screen number.
                BaseAdapter adapter = (BaseAdapter) this.activity.pageAdapters
                        .get(this.activity.scrollLayout.getCurScreen());
                adapter.notifyDataSetChanged();
            } else if ((e2.getX() - e1.getX()) > slide) {
                this.activity.scrollLayout.scrollToPrevious(null);

                BaseAdapter adapter = (BaseAdapter) this.activity.pageAdapters
                        .get(this.activity.scrollLayout.getCurScreen());
                adapter.notifyDataSetChanged();
            }

            // The base class returns false, so even a fling that turned the page reports false.
            result = super.onFling(e1, e2, velocityX, velocityY);
        }

        return result;
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
            float distanceX, float distanceY) {
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
