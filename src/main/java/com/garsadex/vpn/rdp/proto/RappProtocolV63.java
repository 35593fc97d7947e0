/*
 * Runs a second version of the remote-application setup exchange over an RdpSocket, with the same
 * opening handshake and XOR key as its sibling class. The request has a fixed 28-byte body and
 * carries no setting IDs. The reply holds only the fixed fields plus the user name and password
 * slots, which runHandshake copies into a Bundle. A nonzero error code is passed to sendError.
 */
package com.garsadex.vpn.rdp.proto;

import android.os.Bundle;
import android.os.Handler;

import com.garsadex.vpn.client.rdp.RdpEnvironment;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.constant.RappConstants;
import com.garsadex.vpn.rdp.util.Util;

import java.io.IOException;

public class RappProtocolV63 extends RdpProtocol {

    @Override
    protected void handshake(RdpSocket socket ,RdpEnvironment env) throws RdpException, IOException {
        Log.logDebug("TsCommV63", "begin handshake.");

        RdpPacket buf;
        socket.sendBytes(RappConstants.HANDSHAKE_START);
        // Three records are drained. Each has a 5-byte header ending in a big-endian body length,
        // and its body is discarded.
        for (int i = 0; i < 3; i++) {
            buf = socket.receivePacket(5);
            buf.skip(3);
            socket.receivePacket(buf.readShortBE());
        }
        socket.sendBytes(RappConstants.HANDSHAKE_END);

        Log.logDebug("TsCommV63", "end handshake.");
    }

    @Override
    protected void sendRequest(RdpSocket socket ,RdpEnvironment env, int rcId, boolean isAndroidApplication) throws RdpException, IOException {
        Log.logDebug("TsCommV63", "sendRappConfQuery, rcId is " + rcId);
        // The body is 28 bytes: a zero short, a byte of 1, the one-byte app flag, the rcId, the
        // 16-byte name and a zero count (2+1+1+4+16+4).
        RdpPacket buf = new RdpPacket(5 + RappConstants.BASE_LENGTH + 28 + 0);
        byte[] vpnTwfid = env.getUserName();

        writeHeader(buf, RappConstants.BASE_LENGTH + 28 + 0);
        writeRequest(buf, 4098, 0, 0, 28);
        buf.writeShortBE(0);
        buf.writeByte(1);
        // Unlike the 53 variant, the app flag is one byte (1 for Android, 2 otherwise) after a
        // 3-byte prefix.
        buf.writeByte(isAndroidApplication ? 1 : 2);
        buf.writeIntBE(rcId);
        // The name goes in at an explicit offset, so skip moves the cursor past its 16 bytes.
        buf.copyIn(vpnTwfid, 0, buf.getPosition(), 16);
        buf.skip(16);
        buf.writeIntBE(0);
        buf.markEnd();
        // Everything after the 5-byte header is keyed; the header stays as written.
        writeCommand(buf, 5, buf.getEnd() - 5);
        socket.sendPacket(buf);
    }

    @Override
    protected void runHandshake(Bundle bundle, RdpSocket socket , RdpEnvironment env, Handler handler) throws RdpException, IOException {
        Log.logDebug("TsCommV63", "recvRappConfReply.");
        RdpPacket packet = socket.receivePacket(5);

        int packetType = packet.readByte();
        int packetVersion = packet.readByte();
        int packetCompress = packet.readByte();
        if (packetType != 23 || packetVersion != 3 || packetCompress != 1) {
            throw new RdpException("unexpected SSL header!");
        }

        int dataLength = packet.readShortBE();
        // The body must be BASE_LENGTH + 482 bytes. 482 is 22 bytes of fixed fields plus the
        // 363-byte user and 97-byte password slots.
        if (dataLength != RappConstants.BASE_LENGTH + 482) {
            throw new RdpException("Rapp packet data length is not match!");
        }

        packet = socket.receivePacket(dataLength);
        // The body was received without its header, so it is unkeyed in place from offset 0.
        writeCommand(packet, 0, dataLength);

        // The inner length is the int just before BASE_LENGTH, and reading it leaves the cursor on
        // the rcid field.
        packet.setPosition(RappConstants.BASE_LENGTH - 4);
        if (packet.readIntBE() != 482) {
            throw new RdpException("Rapp message data length is not match!");
        }

        bundle.putInt("rcid", packet.readIntBE());
        bundle.putByte("version", (byte) packet.readByte());
        bundle.putByte("reserved", (byte) packet.readByte());
        bundle.putInt("error", packet.readShortBE());
        bundle.putInt("svpnid", packet.readIntBE());
        bundle.putInt("serverid", packet.readIntBE());
        bundle.putString("ip", Util.integerToIp(packet.readIntBE()));
        bundle.putInt("port", packet.readShortBE());

        byte[] users = new byte[363];
        packet.copyOut(users, 0, packet.getPosition(), users.length);
        packet.skip(users.length);
        // The user name is stored exactly as decoded, with no domain conversion.
        bundle.putString("username", Util.asciiToString(users));

        byte[] passwd = new byte[97];
        packet.copyOut(passwd, 0, packet.getPosition(), passwd.length);
        packet.skip(passwd.length);
        bundle.putString("password", Util.asciiToString(passwd));

        // A nonzero error is reported with the reply's server ID, and the filled bundle is kept
        // either way.
        int errorCode = bundle.getInt("error");
        if (errorCode != 0) {
            sendError(socket, env, errorCode, bundle
                    .getInt("serverid"));
        }
    }

    @Override
    protected void writeRequest(RdpPacket buffer, int type, int extCapSize, int extCapPosition, int pktLen) {
        writeRemoteAppRequest(buffer, type, extCapSize, extCapPosition, pktLen);
    }

    @Override
    protected void writeCommand(RdpPacket pkt, int offset, int len) {
        xorEncrypt(pkt, offset, len, RappConstants.XOR_KEY);
    }

    @Override
    protected void sendError(RdpSocket socket, RdpEnvironment env, int error, int serverId) throws RdpException, IOException {
        reportError(socket, env, error, serverId);
    }
}
