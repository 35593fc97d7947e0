/*
 * Parses logon-channel messages with readIntBE after skipping two leading ints. An init message
 * makes the write channel send the logon info. A state message updates the connection status, and
 * an error message reports a code and text to the connection.
 */
package com.garsadex.vpn.rdp.proto.channels.logon;

import android.os.Bundle;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpException;
import com.garsadex.vpn.rdp.proto.RdpPacket;

import java.io.UnsupportedEncodingException;

public class LogonReadVChannel extends LogonReadChannel {

  public LogonReadVChannel(RdpConn agent) {
    super(agent);
  }

  @Override
  public void onMessage(int msgType, RdpPacket p)
      throws RdpException, UnsupportedEncodingException {

    p.readIntBE();  //sub message type
    p.readIntBE();  //modules

    switch (msgType) {
      case 0:
        Log.logDebug("RappLogonReadVChannelV55", "<= RAPP_LOGON_CMTS_INIT_READY");
        conn.unrecoverable(true);
        // 61552 is the command that LogonWriteVChannel.handleCommand answers with sendLogonInfo.
        conn.logonWriteVChannel.handleCommand(61552, (Bundle) null);
        break;
      case 160:
        Log.logDebug("RappLogonReadVChannelV55", "<= RAPP_LOGON_CMTS_LOGON_STATE");
        int state = p.readIntBE();
        p.skip(4); // reserved
        // State 0 leaves the status alone; state 1 maps to 553648133 and state 3 to 553648135.
        if (0 != state) {
          // map the server state onto the connection status codes
          conn.changeStatus(state - 1 + 553648133);
        }
        break;
      case 161:
        Log.logDebug("RappLogonReadVChannelV55", "<= RAPP_LOGON_CMTS_LOGON_ERROR");
        int errorCode = p.readIntBE();
        // The message text is a fixed 512-byte UTF-8 field, so any zero padding stays in the
        // string as NUL characters.
        int length = 512;
        byte[] payload = new byte[length];
        p.copyOut(payload, 0, p.getPosition(), payload.length);
        p.skip(length);
        String stringData = new String(payload, "utf-8");
        conn.logonError(errorCode, stringData);
        break;
      case 162:
        // ignored
        break;
      default:
        Log.logWarn("RappLogonReadVChannelV55", "unexpected channel msg type " + Integer.toHexString(msgType));
        break;
    }
  }
}
