/*
 * Init map for a TWFID login; its version entry matches the ticket init map's.
 */
package com.garsadex.vpn.client.service.ticket;

import java.util.HashMap;

class TwfidInitParams extends HashMap<String, String> {
    final TicketAuthManager owner;

    TwfidInitParams(TicketAuthManager owner) {
        this.owner = owner;
        this.put("auth.version.key", "7.6.3.4");
    }
}
