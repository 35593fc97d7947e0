package com.garsadex.vpn.client.service.mdm.operation;

/**
 * Reports an error code to a request that is still open.
 */
class LocationErrorTask implements Runnable {
	final LocationRequestTask task;
	final int errorId;

	LocationErrorTask(LocationRequestTask task, int errorId) {
		this.task = task;
		this.errorId = errorId;
	}

	@Override
	public void run() {
		if (task.owner.complete(task)) {
			task.callback.onLocationError(errorId);
		}
	}
}
