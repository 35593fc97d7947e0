/*
 * Sends one heartbeat request per timer run and counts it as missed until the read channel resets
 * the count.
 */
package com.garsadex.vpn.rdp.proto.channels.heartbeat;

import android.os.Bundle;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {

  final ComHeartbeatVChannel owner;

  HeartbeatTask(ComHeartbeatVChannel owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.conn.comWriteVChannel.dispatchMessage(61488, (Bundle) null);
    // The seventh tick without a reset, about 70 s at the 10 s rate, triggers posDisconnect.
    owner.missedBeats++;
    //1分钟如果没有收到心跳回复,执行pos disconnect
    if (owner.missedBeats > 6) {
      Log.logInfo("RappComReadVChannel", "1m do not to receive heart beat response, and begin to pos disconnect.");
      owner.conn.posDisconnect();
    }
  }
}
