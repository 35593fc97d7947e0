package com.garsadex.vpn.client.service.timeqry;

/**
 * Builds a time query request, all integers big-endian:
 * "QRYT" | int action | int time | int length of the session id | the session id (TWFID) bytes.
 * Actions: 1 forced query, 3 query, 4 handshake, 5 query of gateways 7.6.1 and later. The gateway
 * answers with a QueryPacket ("ACKQ" header).
 */
class PacketBuilder {
    private static final byte[] MAGIC = {'Q', 'R', 'Y', 'T'};

    byte[] build(int action, int time, byte[] twfid) {
        byte[] buffer = new byte[16 + twfid.length];
        System.arraycopy(MAGIC, 0, buffer, 0, 4);
        System.arraycopy(ByteUtils.toBytes(action), 0, buffer, 4, 4);
        System.arraycopy(ByteUtils.toBytes(time), 0, buffer, 8, 4);
        System.arraycopy(ByteUtils.toBytes(twfid.length), 0, buffer, 12, 4);
        System.arraycopy(twfid, 0, buffer, 16, twfid.length);
        return buffer;
    }
}
