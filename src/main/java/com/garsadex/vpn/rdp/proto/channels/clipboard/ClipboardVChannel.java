/*
 * Runs the clipboard virtual channel: incoming messages are dispatched by type, and replies share
 * the 8-byte header from createPacket. A type-1 message enables the channel, announces the local
 * formats and starts ClipboardMonitorTask. The peer's data requests are answered from the cached
 * clipboardText, and received text goes to the Android clipboard. The incoming and outgoing option
 * flags gate each direction.
 */
package com.garsadex.vpn.rdp.proto.channels.clipboard;

import android.text.ClipboardManager;

import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpPacket;
import com.garsadex.vpn.rdp.proto.channels.BaseChannel;

import java.io.UnsupportedEncodingException;
import java.util.TimerTask;

/**
 * implementation for clipboard virtual channel.
 */
public class ClipboardVChannel extends BaseChannel {

  /**
   * The two ids are the formats onFormatDataRequest can answer; the empty list announces none.
   */
  static final int[] EMPTY_FORMATS = new int[]{};
  static final int[] TEXT_FORMATS = new int[]{
      13,
      1
  };

  /**
   * Also the lock shared with ClipboardMonitorTask.
   */
  ClipboardManager clipboard =
      (ClipboardManager) RdpManager.getInstance().getContext().getApplicationContext()
          .getSystemService("clipboard");

  /**
   * Hash of the text last announced or received; 0 means none.
   */
  int lastTextHash;
  /**
   * Volatile because the timer thread writes it while onFormatDataRequest reads it.
   */
  volatile String clipboardText;
  private boolean enabled = false;
  private TimerTask monitorTask = null;

  public ClipboardVChannel(RdpConn conn) {
    super(5, conn);
  }

  @Override
  public void onMessage(int typeId, RdpPacket p)
      throws UnsupportedEncodingException {
    Log.logDebug("ClipboardVChannel", "rdpclip...............type:" + typeId);
    switch (typeId) {
      case 1:
        onMonitorReady();
        break;
      case 2:
        onFormatListAck();
        break;
      case 4:
        onFormatDataRequest(p);
        break;
      case 5:
        onFormatDataResponse(p, p.remaining());
        break;
    }
  }

  public void startMonitor() {
    // Needs enabled from onMonitorReady, no scheduled task and outgoing sync; ticks start at once
    // and repeat each second.
    if (enabled && monitorTask == null && conn.options.clipboardOutgoingEnabled) {
      monitorTask = new ClipboardMonitorTask(this);
      if (conn.timer != null) {
        conn.timer.schedule(monitorTask, 0L, 1000L);
        Log.logInfo("ClipboardVChannel", "Clipboard monitor started.");
      } else {
        Log.logError("ClipboardVChannel", "RDP timer not initialized, cannot start clipboard monitor.");
      }
    }
  }

  /**
   * With disable false, enabled stays set, so startMonitor can resume.
   */
  public void stopMonitor(boolean disable) {
    if (monitorTask != null) {
      monitorTask.cancel();
      monitorTask = null;
    }
    if (disable) {
      enabled = false;
    }
  }

  private RdpPacket createPacket(int typeId, int typeOption, int length) {
    // Eight header bytes come first; dataLen counts only the body.
    RdpPacket p = new RdpPacket(8 + length);
    p.writeShortLE(typeId);    /* dataType */
    p.writeShortLE(typeOption); /* msgFlags */
    p.writeIntLE(length);     /* dataLen */
    return p;
  }

  private synchronized void sendStatus(int typeId, int status) {
    RdpPacket p = createPacket(typeId, status, 0);
    p.markEnd();
    this.sendPacket(p);
  }

  synchronized void sendFormatList(int[] formatIds) {
    // Each id takes 36 bytes, the id plus eight zero ints, so TEXT_FORMATS gives a 72-byte body.
    RdpPacket p = createPacket(2, 0, 36 * formatIds.length);
    for (int formatId : formatIds) {
      p.writeIntLE(formatId);
      p.writeIntLE(0);
      p.writeIntLE(0);
      p.writeIntLE(0);
      p.writeIntLE(0);
      p.writeIntLE(0);
      p.writeIntLE(0);
      p.writeIntLE(0);
      p.writeIntLE(0);
    }
    p.markEnd();
    this.sendPacket(p);
    android.util.Log.v("ClipboardVChannel", "CB_FORMAT_LIST =>");
  }

  private synchronized void sendFormatData(int formatId) {
    RdpPacket p = createPacket(4, 0, 4);
    p.writeIntLE(formatId);
    p.markEnd();
    this.sendPacket(p);
  }

  private synchronized void sendUnicodeText(String text) {
    String wtext = text;
    // "ab" gives len 6 but passes only 4 bytes to writeUtf16; the length counts one extra UTF-16
    // unit.
    int len = (wtext.length() + 1) * 2;
    RdpPacket p = createPacket(5, 1, len);
    p.writeUtf16(wtext, len - 2);
    p.markEnd();
    this.sendPacket(p);
  }

  private synchronized void sendAnsiText(String text) throws UnsupportedEncodingException {
    String wtext = text;
    // Length is the GBK byte count plus one, so "ab" gives 3.
    int len = wtext.getBytes("GBK").length + 1;
    RdpPacket p = createPacket(5, 1, len);
    p.writeCharset(wtext, len, "GBK");
    p.markEnd();
    this.sendPacket(p);
  }

  private void onMonitorReady() {
    this.enabled = true;
    Log.logInfo("ClipboardVChannel","Clipboard enabled. Incoming: " + this.conn.options.clipboardIncomingEnabled
            + ", Outgoing: " + this.conn.options.clipboardOutgoingEnabled);
    if (this.conn.options.clipboardOutgoingEnabled && clipboard.hasText()) {
      this.sendFormatList(TEXT_FORMATS);
    } else {
      this.sendFormatList(EMPTY_FORMATS);
    }
    // Resetting lets the first monitor tick announce any current text again.
    clipboardText = null;
    lastTextHash = 0;
    this.startMonitor();
  }

  private void onFormatListAck() {
    // Replies to a type-2 message with a type-3 status of 1, then, if incoming sync is on,
    // requests format 13, which comes back as a type-5 message.
    this.sendStatus(3, 1);
    if (this.conn.options.clipboardIncomingEnabled) {
      this.sendFormatData(13);
    }
  }

  private void onFormatDataRequest(RdpPacket p)
      throws UnsupportedEncodingException {
    int formatId = p.readIntLE();
    // Missing text is sent as an empty string.
    String text = clipboardText == null ? "" : clipboardText;
    switch (formatId) {
      case 13:
        this.sendUnicodeText(text);
        break;
      case 1:
        this.sendAnsiText(text);
        break;
      default:
        Log.logWarn("ClipboardVChannel", "Unsupported clipboard format: " + formatId);
        // Unknown formats get a type-5 reply with flags 2 and no body.
        this.sendStatus(5, 2);
        break;
    }
  }

  private void onFormatDataResponse(RdpPacket p, int length) {
    if (this.conn.options.clipboardIncomingEnabled) {
      //Get the clipboard data
      int clipLen = Math.min(length, 0xFFF8);
      // After the 0xFFF8-byte cap, bytes a,0,b,0,0,0 trim to 3, round up to 4 and decode as "ab".
      try {
        byte[] buffer = p.getBuffer();
        int i = p.getPosition();
        while (clipLen > 0) {
          // strip trailing \0 characters
          if (buffer[i + clipLen - 1] != 0) {
            break;
          }
          clipLen--;
        }
        if (clipLen % 2 != 0) {
          // UTF-16 text needs an even byte count
          clipLen++;
        }
        this.clipboardText =
            new String(p.getBuffer(), p.getPosition(), clipLen, "UTF-16LE");
      } catch (UnsupportedEncodingException e) {
        Log.logErrorThrowable("ClipboardVChannel", "", e);
      }
      synchronized (this.clipboard) {
        this.clipboard.setText(clipboardText);
      }
      // Stops the monitor from sending received text back as a local change.
      lastTextHash = this.clipboardText.toString().hashCode();
    }
  }
}
