/*
 * When the attached animation ends, removes the program list's root view from the layout and turns
 * the apps toolbar button off. It then has the session broadcast its status and refreshes the
 * scroller.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.view.animation.Animation;

import com.garsadex.vpn.client.awork.std.R;

class RdpAppsAnimationListener implements Animation.AnimationListener {
	final RdpViewActivity activity;

	RdpAppsAnimationListener(RdpViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.rootLayout.removeView(activity.programList.getRootView());
		activity.toolBar.setToolState(R.id.RdpAppsButton, false);
		activity.session.broadcastStatus();
		activity.refreshScroller();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
