/*
 * After an animation on the activity's rightButton ends, re-adds the button to rootLayout with
 * fresh layout params and the given bottom margin. It hides the button when visible is false.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

class RdpBottomAnimationListener implements Animation.AnimationListener {
	final RdpViewActivity activity;
	final int bottomMargin;
	final boolean visible;

	RdpBottomAnimationListener(RdpViewActivity activity, int margin, boolean visible) {
		this.activity = activity;
		bottomMargin = margin;
		this.visible = visible;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Clearing the animation first stops it from still applying its transformation to the
		// re-added button.
		activity.rightButton.clearAnimation();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(-2, -2);
		param.addRule(12);
		param.addRule(13);
		param.bottomMargin = bottomMargin;
		// Removal must come before addView, which throws if the view still has a parent.
		activity.rootLayout.removeView(activity.rightButton);
		activity.rootLayout.addView(activity.rightButton, param);
		if (!visible)
			activity.rightButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
