package com.garsadex.vpn.client.provider;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app rules of the access policy for the install check and the app list.
 */
public class AppAccessProvider {
	private static final AppAccessProvider instance = new AppAccessProvider();

	private final List<AppRule> rules = new ArrayList<AppRule>();

	private AppAccessProvider() {
	}

	public static AppAccessProvider getInstance() {
		return instance;
	}

	/**
	 * Replaces the rules with those of a new policy.
	 */
	public synchronized void setAppRules(List<AppRule> newRules) {
		rules.clear();
		if (newRules != null) {
			rules.addAll(newRules);
		}
	}

	/**
	 * A copy of the rules.
	 */
	public synchronized List<AppRule> getAppRules() {
		return new ArrayList<AppRule>(rules);
	}

	/**
	 * The first rule that matches the package, or null when none does.
	 */
	public synchronized AppRule queryRule(String packageName) {
		for (AppRule rule : rules) {
			if (rule.matches(packageName)) {
				return rule;
			}
		}
		return null;
	}
}
