/*
 * Part of the device stand-in (see Device): what Robolectric's activity shadow does otherwise than Android.
 * Removing a managed dialog dismisses it first. An activity hosted inside another (the parent it was created
 * with) has that parent as getParent(), and its finish() asks the parent to finish it, as Activity.finish does.
 * robolectric.properties names this shadow.
 */
package com.garsadex.stubs.device;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {
	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog dialog = getDialogById(id);
		if (dialog != null) {
			dialog.dismiss();
		}
		super.removeDialog(id);
	}

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
		return parent != null ? parent : super.getParent();
	}

	@Implementation
	@Override
	protected void finish() {
		Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
		if (parent != null) {
			parent.finishFromChild(realActivity);
		} else {
			super.finish();
		}
	}
}
