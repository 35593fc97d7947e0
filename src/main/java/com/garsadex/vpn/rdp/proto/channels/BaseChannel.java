package com.garsadex.vpn.rdp.proto.channels;

import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpException;
import com.garsadex.vpn.rdp.proto.RdpPacket;

import java.io.UnsupportedEncodingException;

/**
 * 基础通道类
 */
public abstract class BaseChannel {
    /** 通道ID */
    protected int   channelId = 0;

    /** 连接 */
    public RdpConn  conn      = null;

    /**
     * Constructor
     * @param channelId
     *            (int) channel ID
     * @param conn
     *            (RdpConn) RdpConn
     **/
    public BaseChannel(int channelId, RdpConn conn) {
        // The ID is fixed for the channel's life. The audin channel passes 7.
        this.channelId = channelId;
        this.conn = conn;
    }

    /**
     * Send packet
     * @param packet
     *            (RdpPacket) packet
     * @return (boolean) true for success, false for failure
     **/
    public boolean sendPacket(RdpPacket packet) {
        // Sends capacity() bytes, the whole backing array, not only the part written so far.
        return sendBytes(packet.getBuffer(), packet.capacity());
    }

    /**
     * Send bytes
     * @param buffer
     *            (byte[]) buffer
     * @param length
     *            (int) length
     * @return (boolean) true for success, false for failure
     **/
    public boolean sendBytes(byte[] buffer, int length) {
        // Every send goes through the connection tagged with this channel's ID. The result is the
        // connection's success flag.
        return conn.sendVCPacket(channelId, buffer, length);
    }

    /**
     * On message
     * @param what
     *            (int) msg
     * @param packet
     *            (RdpPacket) packet
     * @throws RdpException
     *             on RdpException
     * @throws UnsupportedEncodingException
     **/
    public abstract void onMessage(int what, RdpPacket packet) throws RdpException, UnsupportedEncodingException;
}
