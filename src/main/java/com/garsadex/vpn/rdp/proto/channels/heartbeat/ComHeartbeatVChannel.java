/*
 * Base for the heartbeat channel: startHeartbeat schedules a HeartbeatTask on the connection's
 * timer, first after 10 seconds and then every 10 seconds. A subclass resets missedBeats when
 * message 96 arrives. Message parsing is left to subclasses through the abstract hooks.
 */
package com.garsadex.vpn.rdp.proto.channels.heartbeat;

import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.RdpConn;
import com.garsadex.vpn.rdp.proto.RdpPacket;
import com.garsadex.vpn.rdp.proto.channels.BaseChannel;

import java.util.TimerTask;

public abstract class ComHeartbeatVChannel extends BaseChannel {

  private TimerTask heartbeatTask = null;
  /**
   * Volatile because the timer thread increments it while the message handler resets it.
   */
  protected volatile int missedBeats = 0;

  public ComHeartbeatVChannel(RdpConn agent) {
    super(1, agent);
  }

  public void startHeartbeat() {
    Log.logDebug("RappComReadVChannel", "rdp start heart beat.");
    missedBeats = 0;
    if (heartbeatTask != null) {
      heartbeatTask.cancel();
    }
    this.heartbeatTask = new HeartbeatTask(this);
    this.conn.timer.scheduleAtFixedRate(heartbeatTask,
        10000L, 10000L);
  }

  public void stopHeartbeat() {
    Log.logDebug("RappComReadVChannel", "rdp stop heart beat.");
    if (heartbeatTask != null) {
      heartbeatTask.cancel();
      heartbeatTask = null;
    }
  }

  @Override
  public abstract void onMessage(int msgType, RdpPacket p);

  protected abstract void onDataPacket(RdpPacket p, int length);

  protected abstract void onTrayEvent(RdpPacket p);

  protected abstract void onSoftInput(RdpPacket p);
}
