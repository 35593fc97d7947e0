package com.garsadex.vpn.client.phone.authorization.manager;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {
	private static ActivityStack instance;

	private List<Activity> activities;
	
	private ActivityStack() {
		activities = new LinkedList<Activity>();
	}

	public static ActivityStack getInstance() {
		// Created lazily on the first call with no locking, so all callers should use one thread.
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		this.activities.add(activity);
	}

	
	public void finishAll() {
		// Activities are finished in the order they were added; the list is then emptied.
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
