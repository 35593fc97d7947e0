/*
 * Each message starts with a client tag and a reserved int. The type then selects a status change,
 * requests dispatched on conn.comWriteVChannel, a heartbeat reset, or a tray or soft-keyboard
 * handler.
 */
package com.garsadex.vpn.rdp.proto.channels.heartbeat;

import android.os.Bundle;

import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpPacket;

public class ComReadVChannel extends ComHeartbeatVChannel {

  public ComReadVChannel(RdpConn agent) {
    super(agent);
  }

  @Override
  public void onMessage(int msgType, RdpPacket p) {
    // m_ClientTag
    int clientTag = p.readIntLE();
    // m_Reserved
    p.readIntLE();
    switch (msgType) {
      case 0:
        conn.changeStatus(268435456);

        conn.comWriteVChannel.dispatchMessage(61166, (Bundle) null);
        conn.comWriteVChannel.dispatchMessage(61441, (Bundle) null);

        startHeartbeat();
        break;
      case 2:
        // Type 2 sends the launch bundle only once, because clearing newRapp makes later type-2
        // messages no-ops; type 3 always sends it.
        if (conn.options.newRapp) {
          Bundle b = new Bundle();
          b.putInt("rcid", conn.options.rcId);
          b.putString("apppath", conn.options.apppath);
          b.putString("appparam", conn.options.appparam);
          b.putInt("svpnid", conn.options.svpnId);
          conn.comWriteVChannel.dispatchMessage(61440, b);
          conn.options.newRapp = false;
        }
        break;
      case 3:
        Bundle b = new Bundle();
        b.putInt("rcid", conn.options.rcId);
        b.putString("apppath", conn.options.apppath);
        b.putString("appparam", conn.options.appparam);
        b.putInt("svpnid", conn.options.svpnId);
        conn.comWriteVChannel.dispatchMessage(61440, b);
        break;
      case 96:
        // Resets the count that HeartbeatTask increments, so posDisconnect is not reached.
        missedBeats = 0;
        break;
      case 61166:
        conn.comWriteVChannel.dispatchMessage(61505, (Bundle) null);
        conn.comWriteVChannel.dispatchMessage(61519, (Bundle) null);
        break;
      case 61455:
        conn.changeStatus(1073741825);
        break;
      case 48:
        // The client tag becomes the item type of the tray icon.
        onDataPacket(p, clientTag);
        break;
      case 49:
        onSoftInput(p);
        break;
      case 65:
        onTrayEvent(p);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onTrayEvent(RdpPacket p) {
    int trayId = p.readIntLE();
    p.readIntLE();  // unused
    // The first int is used as the process id of the icons to remove.
    conn.tray.removeIconsByPid(conn, trayId);
  }

  @Override
  protected void onSoftInput(RdpPacket p) {
    if (!conn.options.autoKeyboard) {
      return;
    }
    // bool -> 4bytes
    int show = p.readIntLE();
    int x = p.readIntLE();
    int y = p.readIntLE();
    // The third argument is true when the flag is zero.
    conn.showSoftInput(x, y, show == 0);
  }

  @Override
  protected void onDataPacket(RdpPacket p, int itemType) {
    // A fixed header comes before the data: id 4, type 1, width 4, height 4, then 4 and 128
    // reserved bytes, then a 4-byte size, 149 bytes in all.
    int dataId = p.readIntLE();

    int dataType = p.readByte();

    int width = p.readIntLE();
    int height = p.readIntLE();
    // reserved
    p.skip(4);

    // reserved
    p.skip(128);

    // data length
    int dataSize = p.readIntLE();
    // A size of zero, or one beyond the bytes left, drops the packet.
    if (dataSize <= 0 || dataSize > p.remaining()) {
      return;
    }
    byte[] data = new byte[dataSize];
    p.copyOut(data, 0, p.getPosition(), dataSize);
    p.skip(dataSize);
    switch (dataType) {
      case 0:
      case 1:
        conn.tray.addIcon(conn, itemType, dataId, width, height, data);
        break;
      case 2:
        // For removal, the width field is passed to removeIcon.
        conn.tray.removeIcon(conn, itemType, width);
        break;
      default:
        break;
    }
  }
}
