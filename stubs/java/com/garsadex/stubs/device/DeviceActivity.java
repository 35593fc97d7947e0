/*
 * Part of the device stand-in (see Device): what Robolectric's activity shadow does otherwise than Android.
 * Removing a managed dialog dismisses it first. An activity hosted inside another (the parent it was created
 * with) has that parent as getParent(), and its finish() asks the parent to finish it, as Activity.finish does.
 * Managed dialogs as the system shows them: Robolectric's showDialog calls onPrepareDialog only the first time and
 * before the dialog has its content; the system creates the dialog's content first (so that onPrepareDialog finds
 * its views) and calls onPrepareDialog on every show.
 * A start for a result remembers which activity asked (a hosted screen's host), so that the device hands the result
 * to that activity even when another one is on top.
 * robolectric.properties names this shadow.
 */
package com.garsadex.stubs.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {
	/** The activity that started each intent for a result, until the device has started it. */
	static final Map<Intent, Activity> callers = java.util.Collections.synchronizedMap(new java.util.IdentityHashMap<>());

	@Implementation
	protected void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		if (requestCode >= 0) {
			Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
			callers.put(intent, parent != null ? parent : realActivity);
		}
		reflector(ActivityReflector.class, realActivity).startActivityForResult(intent, requestCode, options);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void startActivityForResult(Intent intent, int requestCode, Bundle options);
	}

	@Implementation
	@Override
	protected void showDialog(int id) {
		showDialog(id, null);
	}

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
		Dialog dialog = dialogs.get(id);
		if (dialog == null) {
			dialog = ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onCreateDialog",
					ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
			if (dialog == null) {
				return false;
			}
			dialog.create();
			dialogs.put(id, dialog);
		}
		ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog",
				ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
				ClassParameter.from(Bundle.class, args));
		ReflectionHelpers.setField(ShadowActivity.class, this, "lastShownDialogId", id);
		dialog.show();
		return true;
	}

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
