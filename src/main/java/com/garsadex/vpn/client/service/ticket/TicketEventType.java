/*
 * Lists event kinds: auth failure or success, version update and config change.
 */
package com.garsadex.vpn.client.service.ticket;

public enum TicketEventType {
	AUTH_FAIL, AUTH_SUCCESS, VERSION_UPDATE, CONFIG_CHANGED
}
