/*
 * A scroll handle that turns drags into wheel events on an RdpView. A drag sends one event per
 * 32dp of movement divided by the view scale, moving the stored touch point only by whole ticks so
 * leftovers carry over. A tap that sent no tick instead sends one event sized by its offset from
 * the handle's centre. The image swaps to the pressed drawable on down and back on up.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.session.RdpView;
import com.garsadex.vpn.rdp.util.DensityUtil;

public class RdpScroller extends ImageView {
	private int[][] scrollerImages = { { R.drawable.scroller_h_normal, R.drawable.scroller_h_pressed }, // horizontal 0
			{ R.drawable.scroller_v_normal, R.drawable.scroller_v_pressed } }; // vertical 1
	private RdpView rdpView = null;
	/**
	 * 0 is horizontal and 1 vertical. Any other constructor value keeps 0 and sets no image.
	 */
	private int orientation = 0;

	private float lastRawX = 0.0f;
	private float lastRawY = 0.0f;
	/**
	 * Set once a drag sends a tick, so the following up is not taken as a tap. Cleared on that up.
	 */
	private boolean moved = false;

	public RdpScroller(Context context, RdpView view, int orientation) {
		super(context);
		rdpView = view;
		if (orientation == 0 || orientation == 1) {
			this.orientation = orientation;
			setImageResource(scrollerImages[orientation][0]);
		}
	}

	public void setNewRdpView(RdpView view) {
		rdpView = view;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastRawX = event.getRawX();
			lastRawY = event.getRawY();
			setImageResource(scrollerImages[orientation][1]);
			break;
		case MotionEvent.ACTION_MOVE:
			if (orientation == 0)
				scrollHorizontal(this, event);
			else if (orientation == 1)
				scrollVertical(this, event);
			break;
		case MotionEvent.ACTION_UP:
			setImageResource(scrollerImages[orientation][0]);
			if (moved)
				moved = false;
			else
				scrollToCenter(event);
			break;
		}
		// Returning true claims the whole gesture, so move and up events keep arriving here.
		return true;
	}

	private void scrollVertical(View view, MotionEvent event) {
		float curRawY = event.getRawY();
		float baseTick = DensityUtil.dpToPx(rdpView.getContext(), 32.0F);
		// One event per 32dp tick, times view scale. Example: at 3x density baseTick is 96px.
		// At scale 1, a 250px drag sends 2 events and moves lastRawY by 192, carrying 58px into
		// the next move; at scale 2 it sends 1 event and moves lastRawY by 192.
		int vCount = (int) (Math.abs(curRawY - lastRawY) / rdpView.getSacle() / baseTick);
		for (int count = 0; count < vCount; ++count)
			rdpView.sendWheelAtClick((int) (curRawY - lastRawY));
		if (curRawY - lastRawY < 0)
			lastRawY -= vCount * baseTick * rdpView.getSacle();
		else
			lastRawY += vCount * baseTick * rdpView.getSacle();

		if (vCount > 0)
			moved = true;
	}

	private void scrollHorizontal(View view, MotionEvent event) {
		float curRawX = event.getRawX();
		float baseTick = DensityUtil.dpToPx(rdpView.getContext(), 32.0F);
		// Same tick arithmetic as scrollVertical along X. Each event passes the full distance
		// since lastRawX, with the other two arguments zero.
		int hCount = (int) (Math.abs(curRawX - lastRawX) / rdpView.getSacle() / baseTick);
		for (int count = 0; count < hCount; ++count)
			rdpView.sendWheelHorizontal((int) (curRawX - lastRawX), 0, 0);
		if (curRawX - lastRawX < 0)
			lastRawX -= hCount * baseTick * rdpView.getSacle();
		else
			lastRawX += hCount * baseTick * rdpView.getSacle();

		if (hCount > 0)
			moved = true;
	}

	/**
	 * Sends one event whose signed amount is the tap's offset from the centre. For example, a
	 * 100px handle at left 40 has centre 90, so a tap at x 70 gives 110 minus 90, which sends 20.
	 */
	private void scrollToCenter(MotionEvent event) {
		if (orientation == 0) {
			// Compares the touch and the view's centre, both relative to the parent.
			int centerX = (this.getLeft() + this.getRight()) / 2;
			float curX = this.getLeft() + event.getX();
			rdpView.sendWheelHorizontal((int) (curX - centerX), 0, 0);
		} else {
			int centerY = (this.getTop() + this.getBottom()) / 2;
			float curY = this.getTop() + event.getY();
			rdpView.sendWheelAtClick((int) (curY - centerY));
		}
	}
}
