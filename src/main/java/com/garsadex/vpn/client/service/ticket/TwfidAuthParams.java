/*
 * Carries a TWFID login's twfid and device id as fields and as map entries under auth.twfid.key
 * and auth.mobileid.key, and keeps a back reference to its owner.
 */
package com.garsadex.vpn.client.service.ticket;

import java.util.HashMap;

class TwfidAuthParams extends HashMap<String, String> {
    final TicketAuthManager owner;
    final String mobileId;
    final String twfid;

    TwfidAuthParams(TicketAuthManager owner, String twfid, String id) {
        this.owner = owner;
        this.twfid = twfid;
        this.mobileId = id;
        this.put("auth.twfid.key", twfid);
        this.put("auth.mobileid.key", id);
    }
}
