package com.garsadex.vpn.client.service.mdm.event;

/**
 * Posted on the default EventBus when the push channel is ready; the policy worker then pulls
 * once.
 */
public class StatusEvent {
	public final boolean connected;

	public StatusEvent(boolean connected) {
		this.connected = connected;
	}
}
