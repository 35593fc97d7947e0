/*
 * Turns horizontal flings into page changes on the activity's scroll layout, then refreshes the
 * adapter of the page that ends up on screen. onDown and onScroll only defer to the base listener.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Context;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.BaseAdapter;

class RcFlingGestureListener extends GestureDetector.SimpleOnGestureListener {

	final RcListActivity activity;

	RcFlingGestureListener(final RcListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onDown(final MotionEvent e) {
		return super.onDown(e);
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
			final float velocityY) {
	    final WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
	    final Display display = wm.getDefaultDisplay();
		// The threshold is a tenth of the display width; on a 720-pixel-wide display a fling must
		// move more than 72 pixels horizontally.
		final int switchMinD = display.getWidth()/10;
		boolean ret = false;
		// With no scroll layout or no start event nothing happens and false is returned.
		if (activity.scrollLayout != null && e1 != null) {
			// A leftward drag goes to the next screen and a rightward drag to the previous one, as
			// on the favorites pages; the newly shown page's adapter is then refreshed.
			if (e2.getX() - e1.getX() < -switchMinD) {
				// For example, x going from 400 to 300 gives -100, which is below -72, so this
				// branch runs.
				activity.scrollLayout.scrollToNext(null);

				// getCurScreen is read after the scroll call, so the adapter that is notified
				// belongs to the page being moved to; pageAdapters is indexed by screen number.
				final BaseAdapter adapter = (BaseAdapter) activity.pageAdapters
						.get(activity.scrollLayout.getCurScreen());
				adapter.notifyDataSetChanged();
			} else if (e2.getX() - e1.getX() > switchMinD) {
				activity.scrollLayout.scrollToPrevious(null);

				final BaseAdapter adapter = (BaseAdapter) activity.pageAdapters
						.get(activity.scrollLayout.getCurScreen());
				adapter.notifyDataSetChanged();
			}
			// The base listener's result is returned for any fling on a present layout, whether or
			// not a page changed.
			ret = super.onFling(e1, e2, velocityX, velocityY);
		}
		return ret;
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
			final float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
