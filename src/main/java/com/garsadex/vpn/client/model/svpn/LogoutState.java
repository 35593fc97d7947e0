/*
 * Mutable task state and logout reason, starting at TASK_FINISHED and NONE.
 */
package com.garsadex.vpn.client.model.svpn;

import com.garsadex.vpn.client.model.TaskState;

public class LogoutState {
	public TaskState taskState;
	public LogoutReason logoutReason;

	{
		taskState = TaskState.TASK_FINISHED;
		logoutReason = LogoutReason.NONE;
	}
}
