/*
 * Carries a ticket login's code, device id and twfid both as fields and as map entries under
 * auth.ticket.key, auth.mobileid.key and auth.twfid.key; HashMap keeps null values, so nothing is
 * filtered out.
 */
package com.garsadex.vpn.client.service.ticket;

import java.util.HashMap;

class TicketAuthParams extends HashMap<String, String> {
    final TicketAuthManager owner;
    final String mobileId;
    final String twfid;
    final String ticketCode;

    TicketAuthParams(TicketAuthManager owner, String code, String id, String tid) {
        this.owner = owner;
        this.ticketCode = code;
        this.mobileId = id;
        this.twfid = tid;
        this.put("auth.ticket.key", ticketCode);
        this.put("auth.mobileid.key", mobileId);
        this.put("auth.twfid.key", twfid);
    }
}
