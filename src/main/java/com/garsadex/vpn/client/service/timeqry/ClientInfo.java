package com.garsadex.vpn.client.service.timeqry;

/**
 * Client counters from the last time query answer: the two ints at offsets 32 and 36 of the
 * answer, and the bytes received and sent through the gateway (longs at 40 and 48).
 */
public class ClientInfo {
    final TimeQryService service;
    public int field32;
    public int field36;
    public long rxBytes;
    public long txBytes;

    ClientInfo(TimeQryService service) {
        this.service = service;
    }
}
