/*
 * Lists the ticket authentication modes, including a free and an invalid value.
 */
package com.garsadex.vpn.client.service.ticket;

public enum TicketAuthMode {
	TICKET_AUTH_GESTURE, TICKET_AUTH_FIGURE, TICKET_AUTH_BOTH, TICKET_AUTH_FREE, TICKET_AUTH_INVALID
}
