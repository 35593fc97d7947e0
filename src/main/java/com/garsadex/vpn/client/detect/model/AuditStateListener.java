/*
 * Manager for the audit test: once all managed tasks finish, it copies the connect result into the
 * audit config and wakes the waiting AuditDetectTask.
 */
package com.garsadex.vpn.client.detect.model;

import java.util.Set;

class AuditStateListener extends TaskManager {
	final AuditDetectTask outer;
	AuditStateListener(AuditDetectTask outer) {
		this.outer = outer;
	}
	public void onAllFinished(boolean cancelled) {
		final Set<Task> managed = getTasks();
		if ((managed != null) && managed.contains(outer.connectTask)) {
			outer.config.connectInfo = outer.connectTask.produceResult();
		}
		synchronized (outer.lock) {
			outer.finished.set(true);
			outer.lock.notifyAll();
		}
	}
}
