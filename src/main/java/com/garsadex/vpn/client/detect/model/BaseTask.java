/*
 * Narrows AbstractTask to NetTaskResult results and marks the task as a ManagedTask, adding no
 * behavior.
 */
package com.garsadex.vpn.client.detect.model;

import android.content.Context;

public abstract class BaseTask<Params, Result extends NetTaskResult>
														extends
														AbstractTask<Params , Result>
														implements
														ManagedTask {
	private static final String TAG2 = BaseTask.class.getSimpleName();

	public BaseTask(final Context context, final String name) {
		super(context, name);
	}
}
