package com.garsadex.vpn.client.service.mdm.operation;

/**
 * Told when a task scheduled on AppHidenPolicy has run.
 */
public interface HidenTaskCallback {
	void onFinished();
}
