package com.garsadex.vpn.client.service.mdm.event;

/**
 * Posted on the default EventBus when the push channel received a message; the policy worker then
 * resets its pull timer.
 */
public class MessageEvent {
	public final String message;

	public MessageEvent(String message) {
		this.message = message;
	}
}
