package com.garsadex.vpn.client.phone;

import android.animation.TimeInterpolator;

/**
 * Eases the progress arc of a ProgressView out: it moves fast at first and slows down towards the
 * target value.
 */
class ProgressInterpolator implements TimeInterpolator {
	final ProgressView view;

	ProgressInterpolator(ProgressView view) {
		this.view = view;
	}

	@Override
	public float getInterpolation(float input) {
		return 1.0f - (1.0f - input) * (1.0f - input);
	}
}
