/*
 * Sends the username, password and domain when LogonReadVChannel asks for them. The channel only
 * writes, so any incoming packet raises an RdpException.
 */
package com.garsadex.vpn.rdp.proto.channels.logon;

import android.os.Bundle;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpException;
import com.garsadex.vpn.rdp.proto.RdpPacket;

import java.io.UnsupportedEncodingException;

public class LogonWriteVChannel extends LogonWriteChannel {

  public LogonWriteVChannel(RdpConn conn) {
    super(conn);
  }

  @Override
  public void onMessage(int msgType, RdpPacket p) throws RdpException {
    throw new RdpException("RAPP logon write channel received unexpected packet!");
  }

  protected void sendLogonInfo()
      throws RdpException, UnsupportedEncodingException {
    Log.logDebug("RappLogonWriteVChannelV55", "RAPP_LOGON_CMTC_LOGON_INFO =>");
    // 736 bytes: 2 for the type, 4 for the sub type, 4 for the length and 726 of payload.
    RdpPacket p = new RdpPacket(736);
    p.writeShortBE(61552);
    // sub msg type
    p.writeIntBE(0);

    // payload length:
    // username(363) + password(97) + domain(266)
    p.writeIntBE(726);
    p.writeUtf8(conn.options.username, 363);
    p.writeUtf8(conn.options.password, 97);
    p.writeUtf8(conn.options.domain, 266);
    p.markEnd();
    // A failed send surfaces as an RdpException instead of a return value.
    if (!this.sendPacket(p)) {
      throw new RdpException("send RAPP_LOGON_CMTC_LOGON_INFO failed.");
    }
  }

  @Override
  public void handleCommand(int msgType, Bundle b)
      throws RdpException, UnsupportedEncodingException {
    switch (msgType) {
      case 61552:
        sendLogonInfo();
        return;
    }
    // Any other command is logged and ignored.
    Log.logWarn("RappLogonWriteVChannelV55", "unexpected channel msg type " + Integer.toHexString(msgType));
  }
}
