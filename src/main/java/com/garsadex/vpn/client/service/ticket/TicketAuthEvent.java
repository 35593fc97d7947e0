/*
 * Immutable carrier for one ticket auth outcome posted on the SVPN event bus.
 */
package com.garsadex.vpn.client.service.ticket;

public class TicketAuthEvent {
	public final TicketEventType status;

	public TicketAuthEvent(TicketEventType status) {
		this.status = status;
	}
}
