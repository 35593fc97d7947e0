/*
 * Part of the device stand-in (see Device): the system's task list as far as moveTaskToFront needs it. Each app
 * whose activity the device brings up has its task (the device's own app one task, each other app one of its own);
 * moveTaskToFront says which app's task came to the front, as the phone shows it, or that there is no such task.
 * robolectric.properties names this shadow.
 */
package com.garsadex.stubs.device;

import android.app.ActivityManager;
import android.os.Bundle;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {
	/** The package of each task by its id. */
	private static final Map<Integer, String> tasks = new java.util.concurrent.ConcurrentHashMap<>();

	/** The task of a package: the one it has, else a new one. */
	static int taskOf(String packageName) {
		for (Map.Entry<Integer, String> task : tasks.entrySet()) {
			if (task.getValue().equals(packageName)) {
				return task.getKey();
			}
		}
		int id = 1000 + tasks.size();
		tasks.put(id, packageName);
		return id;
	}

	/** Gives the app's own task the id that its activities report. */
	static void ownTask(int taskId, String packageName) {
		tasks.putIfAbsent(taskId, packageName);
	}

	@Implementation
	protected void moveTaskToFront(int taskId, int flags, Bundle options) {
		String packageName = tasks.get(taskId);
		System.out.println(packageName == null ? "system: no task " + taskId + ", nothing came to the front"
				: "system: task " + taskId + " of " + packageName + " came to the front");
	}
}
