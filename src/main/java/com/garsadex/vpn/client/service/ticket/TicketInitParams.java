/*
 * Init map for a ticket login, holding its owner and a fixed auth.version.key entry.
 */
package com.garsadex.vpn.client.service.ticket;

import java.util.HashMap;

class TicketInitParams extends HashMap<String, String> {
    final TicketAuthManager owner;

    TicketInitParams(TicketAuthManager owner) {
        this.owner = owner;
        this.put("auth.version.key", "7.6.3.4");
    }
}
