/*
 * Polls the Android clipboard for its ClipboardVChannel on each timer run. It caches the text in
 * the channel and sends a format list only when the text's hash changes. It locks the same
 * clipboard object that the channel locks when it stores received text.
 */
package com.garsadex.vpn.rdp.proto.channels.clipboard;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.TimerTask;

class ClipboardMonitorTask extends TimerTask {

  final ClipboardVChannel owner;

  ClipboardMonitorTask(ClipboardVChannel cb) {
    super();
    owner = cb;
  }

  @Override
  public void run() {
    int textHash;
    synchronized (owner.clipboard) {
      CharSequence cbt = owner.clipboard.getText();
      if (cbt == null) {
        owner.clipboardText = null;
        textHash = 0;
      } else {
        owner.clipboardText = cbt.toString();
        textHash = owner.clipboardText.hashCode();
      }
      // Hash 0 marks no text, so an emptied clipboard sends an empty format list once.
      if (textHash != owner.lastTextHash) {
        try {
          owner.lastTextHash = textHash;
          if (cbt == null) {
            owner.sendFormatList(ClipboardVChannel.EMPTY_FORMATS);
          } else {
            owner.sendFormatList(ClipboardVChannel.TEXT_FORMATS);
          }
        } catch (Exception e) {
          Log.logErrorThrowable("ClipboardVChannel", "Error sending clipboard sync packet.", e);
        }
      }
    }
  }
}
