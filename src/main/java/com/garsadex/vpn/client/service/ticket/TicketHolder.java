package com.garsadex.vpn.client.service.ticket;

// Holds the single shared manager instance, created when this class is first used
class TicketHolder {
	/**
	 * The JVM runs this initializer once, on first access, under its class-initialization lock.
	 */
	static final TicketAuthManager instance = new TicketAuthManager();
}
