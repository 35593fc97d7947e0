/*
 * Process-wide registry of string callbacks and a list of result strings, reached through
 * getInstance. Registration, removal and reset all lock on the registry. reset empties the results
 * and calls each registered callback with null.
 */
package com.garsadex.vpn.client.detect.nettest;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class CallbackRegistry {
	private Set<Callback<String>> callbacks = new HashSet<Callback<String>>();
	private LinkedList<String> results = null;

	CallbackRegistry() {
		results = new LinkedList<String>();
	}

	/**
	 * Returns the live list itself, not a copy, without taking the registry lock.
	 */
	public LinkedList<String> getResults() {
		return results;
	}

	public synchronized void reset() {
		results.clear();
		Iterator<Callback<String>> iter = callbacks.iterator();
		while (iter.hasNext()) {
			Callback<String> callback = iter.next();
			if (callback != null) callback.onResult(null);
		}
	}

	public void register(Callback<String> callback) {
		if (callback == null) {
			Log.logWarn("EngineerModel",
					"Register NetTest callback fail");
			return;
		}
		synchronized (this) {
			callbacks.add(callback);
		}
	}

	public void unregister(Callback<String> callback) {
		if (callback == null) {
			Log.logWarn("EngineerModel",
					"Unregister NetTest callback fail");
			return;
		}

		synchronized (this) {
			Iterator<Callback<String>> iter = callbacks.iterator();
			while (iter.hasNext()) {
				Callback<String> cb = (Callback<String>) iter.next();
				// Removal matches by identity, while add relies on the set's equals and hashCode.
				if (cb == callback) {
					iter.remove();
				}
			}
		}
	}

	public static final CallbackRegistry getInstance() {
		return InstanceHolder.INSTANCE;
	}

}
