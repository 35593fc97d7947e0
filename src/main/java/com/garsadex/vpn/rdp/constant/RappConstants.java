package com.garsadex.vpn.rdp.constant;

/**
 * Byte layouts of the session-config exchange between the client and the gateway (RdpProtocol and
 * its subclasses). Every message is a record: type(1) 0x03 0x01 length(2, big-endian) body.
 * Handshake records have type 0x16, request and reply records type 0x17.
 */
public final class RappConstants
{
    /**
     * Size of the request header that follows the record header: "_@RemoteApp@"(12) code(2)
     * state(2) 0(2) flags(4) dataLen(4). dataLen therefore sits at BASE_LENGTH - 4.
     */
    public static final int BASE_LENGTH = 26;

    /**
     * The client's opening handshake record (RemoteApp protocols). The gateway answers with three
     * records of its own, then the client sends HANDSHAKE_END.
     */
    public static final byte[] HANDSHAKE_START = record(0x16, "RAPP-HELLO", 16);

    /**
     * The client's closing handshake record (RemoteApp protocols).
     */
    public static final byte[] HANDSHAKE_END = record(0x16, "RAPP-DONE", 16);

    /**
     * Key that every request and reply body after the record header is XORed with, cycling.
     */
    public static final byte[] XOR_KEY = {
        0x52, 0x61, 0x70, 0x70, 0x43, 0x6f, 0x6e, 0x66, 0x58, 0x6f, 0x72, 0x4b, 0x65, 0x79, 0x30, 0x31
    };

    /**
     * VDI opening record, 76 bytes: the client fills the twfid at 44..59 and 16 random bytes at
     * 60..75.
     */
    public static final byte[] TEMPLATE_A = record(0x16, "VDI-HELLO", 71);

    /**
     * VDI record the gateway answers with, 106 bytes: its 16 random bytes are at 90..105.
     */
    public static final byte[] TEMPLATE_B = record(0x16, "VDI-SERVER", 101);

    /**
     * VDI closing record, 43 bytes: the client fills 32 random bytes at 11..42.
     */
    public static final byte[] TEMPLATE_C = record(0x16, "VDI-K", 38);

    private RappConstants()
    {
    }

    /**
     * Builds a record header followed by a body of bodyLength bytes that starts with the ASCII
     * marker and is zero after it.
     */
    private static byte[] record(int type, String marker, int bodyLength)
    {
        byte[] record = new byte[5 + bodyLength];
        record[0] = (byte) type;
        record[1] = 0x03;
        record[2] = 0x01;
        record[3] = (byte) ((bodyLength >> 8) & 0xff);
        record[4] = (byte) (bodyLength & 0xff);
        for (int i = 0; i < marker.length() && i < bodyLength; i++)
        {
            record[5 + i] = (byte) marker.charAt(i);
        }
        return record;
    }
}
