/*
 * Runs a VDI variant of the setup exchange whose handshake derives a per-session key. handshake
 * fills fixed templates with the 16-byte user name and random bytes, and reads a server random
 * from the reply. It hashes a mix of both randoms and the environment's certificate bytes into
 * sessionKey. sendRequest and runHandshake pass their bytes through writeCommand, which uses that
 * key, so handshake has to finish first. The reply carries JSON that parseResourceInfo turns into
 * Bundle entries for the host, port and credentials.
 */
package com.garsadex.vpn.rdp.proto;

import android.os.Bundle;
import android.os.Handler;

import com.garsadex.vpn.client.rdp.RdpEnvironment;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.parser.JsonParser;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.constant.RappConstants;
import com.garsadex.vpn.rdp.util.crypto.CryptoException;
import com.garsadex.vpn.rdp.util.crypto.HashAccumulator;
import com.garsadex.vpn.rdp.util.crypto.HexUtils;

import java.io.IOException;
import java.util.Map;

public class RappProtocolVdi extends RdpProtocol {
    /**
     * Null until handshake completes. It then holds the hash's hex characters as bytes and is the
     * key writeCommand applies in both directions.
     */
    private byte[] sessionKey = null;

    @Override
    protected void handshake(RdpSocket socket, RdpEnvironment env) throws IOException, RdpException {
        Log.logInfo("TsCommVDI40", "begin handshake.");

        byte[] vpnTwfid = env.getUserName();
        byte[] vpnRandom = env.getCertificate();
        // Both values must be exactly 16 bytes, since each fills a 16-byte slot below.
        if (vpnTwfid == null || vpnTwfid.length != 16 || vpnRandom == null || vpnRandom.length != 16) {
            throw new RdpException("vpnTwfid or vpnRandom is error. "
                    + "vpnTwfid is " + (vpnTwfid == null ? "null" : new String(vpnTwfid))
                    + ", vpnRandom is " + (vpnRandom == null ? "null" : new String(vpnRandom)));
        }
        byte[] handshakeA = new byte[RappConstants.TEMPLATE_A.length];
        System.arraycopy(RappConstants.TEMPLATE_A, 0, handshakeA, 0, handshakeA.length);
        // The name fills offsets 44 to 59 of the template copy, and 16 fresh random bytes fill 60
        // to 75.
        System.arraycopy(vpnTwfid, 0, handshakeA, 44, vpnTwfid.length);
        fillRandom(handshakeA, 60, 16);
        socket.sendBytes(handshakeA);

        RdpPacket buf = socket.receivePacket(RappConstants.TEMPLATE_B.length);
        byte[] rcRandom = new byte[16];
        // The server random is the 16 bytes at offset 90 of the fixed-length reply.
        buf.copyOut(rcRandom, 0, 90, rcRandom.length);
        byte[] clientRandom = new byte[32];
        fillRandom(clientRandom, 0, clientRandom.length);

        byte[] handshakeC = new byte[RappConstants.TEMPLATE_C.length];
        System.arraycopy(RappConstants.TEMPLATE_C, 0, handshakeC, 0, handshakeC.length);
        // All 32 client random bytes are placed at offset 11 of the copied template.
        System.arraycopy(clientRandom, 0, handshakeC, 11, clientRandom.length);
        socket.sendBytes(handshakeC);

        // key source: client random XOR server random, followed by the VPN random
        byte[] sessionSource = new byte[32];
        // Only the first 16 of the 32 client random bytes enter the XOR.
        for (int i = 0; i < 16; i++) {
            sessionSource[i] = (byte) (clientRandom[i] ^ rcRandom[i]);
        }
        System.arraycopy(vpnRandom, 0, sessionSource, 16, 16);

        HashAccumulator hash = new HashAccumulator();
        try {
            hash.update(sessionSource, 0, sessionSource.length);
        } catch (CryptoException e) {
            throw new RdpException(e.getMessage());
        }
        // The digest becomes hex text whose characters are the key bytes, so the key is twice the
        // digest length.
        sessionKey = HexUtils.toHexString(hash.digest()).getBytes();
        Log.logInfo("TsCommVDI40", "end handshake.");
    }

    @Override
    protected void sendRequest(RdpSocket socket, RdpEnvironment env, int rcId, boolean isAndroidApplication) throws IOException, RdpException {
        Log.logInfo("TsCommVDI40", "sendRappConfQuery, rcId is " + rcId);
        byte[] vpnTwfid = env.getUserName();

        if (vpnTwfid == null || vpnTwfid.length != 16) {
            throw new RdpException("twfid is error, twfid is " + (vpnTwfid == null ? "null" : new String(vpnTwfid)));
        }

        // 81 bytes = 5-byte header + 76. The fields after the request header total 56: rcId 4,
        // name 16, an int of 1, and 32 skipped bytes.
        RdpPacket buf = new RdpPacket(81);

        writeHeader(buf, 76);
        writeRequest(buf, 61697, 0, 0, 56);
        buf.writeIntBE(rcId);
        buf.copyIn(vpnTwfid, 0, buf.getPosition(), 16);
        buf.skip(16);
        buf.writeIntBE(1);
        buf.skip(32);
        buf.markEnd();

        // The request is keyed with sessionKey, so it needs a completed handshake.
        writeCommand(buf, 5, buf.getEnd() - 5);
        socket.sendPacket(buf);
    }

    /**
     * Reads dotted paths under ResourceInfo from the JSON reply. Numeric fields go through
     * parseIntSafe, and the credentials and port depend on whether SpiceIp is set.
     */
    private void parseResourceInfo(Bundle bundle, String resourceInfoStr) {
        Object obj = JsonParser.parse(resourceInfoStr);
        // Anything other than a JSON object leaves the bundle empty, so runHandshake then reads an
        // error of 0.
        if (obj != null && (obj instanceof Map)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> resourceInfo = (Map<String, Object>) obj;
            bundle.putInt("rcid", parseIntSafe((String) lookupPath(resourceInfo, "ResourceInfo.ResId")));
            bundle.putInt("state", parseIntSafe((String) lookupPath(resourceInfo, "ResourceInfo.State")));
            bundle.putInt("error", parseIntSafe((String) lookupPath(resourceInfo, "ResourceInfo.ErrorCode")));
            bundle.putString("ip", (String) lookupPath(resourceInfo, "ResourceInfo.HostIp"));
            String userName = (String) lookupPath(resourceInfo, "ResourceInfo.User");
            String domain = (String) lookupPath(resourceInfo, "ResourceInfo.Domain");
            String password = null;

            if (domain == null || domain.equals("")) {
                bundle.putString("username", userName);
            } else {
                bundle.putString("username", domain + "\\" + userName);
            }

            String newUserName = (String) lookupPath(resourceInfo, "ResourceInfo.SpiceIp");
            String newPwd = (String) lookupPath(resourceInfo, "ResourceInfo.Pwd");
            SystemConfiguration mSysConfig = SystemConfiguration.getInstance();
            // An empty or missing SpiceIp, or device type 3 with version 16 or later, keeps the
            // JSON port and password and clears pretend_rc.
            if (newUserName == null || newUserName.equals("")) {
                bundle.putInt("port", parseIntSafe((String) lookupPath(resourceInfo, "ResourceInfo.Port")));
                bundle.putBoolean("pretend_rc", false);
                password = newPwd;
            } else if (mSysConfig.getDeviceType() == 3
                    && mSysConfig.getVersionNumber() >= 16) {
                bundle.putInt("port", parseIntSafe((String) lookupPath(resourceInfo, "ResourceInfo.Port")));
                bundle.putBoolean("pretend_rc", false);
                password = newPwd;
            } else {
                // Every other case uses port 3389, the standard RDP port, and sets pretend_rc; a
                // missing or empty password becomes "1".
                bundle.putInt("port", 3389);
                bundle.putBoolean("pretend_rc", true);
                if (newPwd == null || newPwd.equals("")) {
                    newPwd = "1";
                }
                password = newPwd;
            }
            bundle.putString("password", password);
        }
    }

    @Override
    protected void runHandshake(Bundle bundle, RdpSocket socket, RdpEnvironment env, Handler handler) throws IOException, RdpException {
        Log.logInfo("TsCommVDI40", "recvRappConfReply.");
        RdpPacket packet = socket.receivePacket(5);

        int packetType = packet.readByte();
        int packetVersion = packet.readByte();
        int packetCompress = packet.readByte();
        if (packetType != 23 || packetVersion != 3 ||
                packetCompress != 1) {
            throw new RdpException("unexpected SSL header!");
        }

        // There is no fixed-length check here, because the JSON reply varies in size.
        int dataLength = packet.readShortBE();
        packet = socket.receivePacket(dataLength);
        padBuffer(packet.getBuffer(), packet.getEnd());
        // The body is unkeyed in place from offset 0, with the same call that keys outgoing
        // requests.
        writeCommand(packet, 0, dataLength);
        padBuffer(packet.getBuffer(), packet.getEnd());
        // This position does not affect the copy below, which reads from the explicit offset 24.
        packet.setPosition(16);
        // The JSON is everything from offset 24 to dataLength; for a dataLength of 300 that is 276
        // bytes.
        byte[] resourceInfo = new byte[dataLength - 20 - 4];
        packet.copyOut(resourceInfo, 0, 24, resourceInfo.length);
        parseResourceInfo(bundle, new String(resourceInfo));

        // Success here is 1, not 0. parseResourceInfo never stores serverid, so Bundle.getInt
        // gives 0 for it.
        int errorCode = bundle.getInt("error");
        if (errorCode != 1) {
            sendError(socket, env, errorCode, bundle.getInt("serverid"));
        }
    }

    @Override
    protected void writeRequest(RdpPacket buffer, int type, int extCapSize, int extCapPosition, int pktLen) {
        writeVdiRequest(buffer, type, extCapSize, extCapPosition, pktLen);
    }

    @Override
    protected void writeCommand(RdpPacket pkt, int offset, int len) {
        // The same block routine with sessionKey is applied to requests after their header and to
        // whole reply bodies.
        encryptBlock(pkt, offset, len, sessionKey);
    }

    /**
     * Has no body, so an error code other than 1 in runHandshake sends nothing back.
     */
    @Override
    protected void sendError(RdpSocket socket, RdpEnvironment env, int error, int serverId) {
    }
}
