package com.garsadex.vpn.client.model;

/**
 * Step of a background task of the session model (VPN config init or logout). TASK_PRE_EXECUTED
 * is set before the task is posted, TASK_STARTED once it runs, and TASK_FINISHED after it ends or
 * is cancelled.
 */
public enum TaskState {
	TASK_PRE_EXECUTED,
	TASK_STARTED,
	TASK_FINISHED;
}
