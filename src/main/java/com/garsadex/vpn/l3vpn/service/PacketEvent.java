/*
 * getValue exposes each constant's integer code: 0 for PACKET_EVENT_GET_APPINFO and -1 for
 * PACKET_EVENT_NONE.
 */
package com.garsadex.vpn.l3vpn.service;

public enum PacketEvent {

    PACKET_EVENT_GET_APPINFO(0),
    PACKET_EVENT_NONE(-1);

    public int getValue() {
        return value;
    }

    private PacketEvent(int value) {
        this.value = value;
    }

    private int value;

}
