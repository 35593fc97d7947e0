/*
 * Distinguishes ticket authentication from TWFID authentication; the constants carry no extra
 * data.
 */
package com.garsadex.vpn.client.service.ticket;

public enum TicketAuthType {
	TICKET_AUTH, TWFID_AUTH;
}
