/*
 * Mutable SVPN state shared through public fields. The constructor runs all three resets, so a new
 * instance starts at TASK_PRE_EXECUTED, INIT_NONE, NONE and both flags false, and toString finds
 * every enum field set.
 */
package com.garsadex.vpn.client.model.svpn;

import com.garsadex.vpn.client.model.TaskState;

/**
 * 描述svpn的常见状态
 * 
 */
public class SvpnState {
	/** 当前的任务状态 */
	public TaskState taskState;
	public InitState initState;
	public PasswordStrategy passwordStrategy;
	public boolean ticketChanged;
	public boolean vpnModeChanged;

	/**
	 * Resets only the three enum fields, while each flag has its own reset.
	 */
	public void resetTaskState() {
		taskState = TaskState.TASK_PRE_EXECUTED;
		initState = InitState.INIT_NONE;
		passwordStrategy = PasswordStrategy.NONE;
	}

	public void resetTicketChanged() {
		ticketChanged = false;
	}

	public void resetVpnModeChanged() {
		vpnModeChanged = false;
	}

	public SvpnState() {
		resetTaskState();
		resetTicketChanged();
		resetVpnModeChanged();
	}

	@Override
	public String toString() {
		return String.format("\nTaskState:%s \nInitState:%s \nPasswordStrategy:%s", taskState.name(), initState.name(), passwordStrategy.name()) + "\nTicketChanged:"
				+ ticketChanged + "\nVpnModeChanged:" + vpnModeChanged;
	}
}
