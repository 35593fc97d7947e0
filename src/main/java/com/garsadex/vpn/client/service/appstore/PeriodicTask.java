package com.garsadex.vpn.client.service.appstore;

import java.util.TimerTask;

/**
 * Forwards each timer tick to the owning hub on the Timer's thread.
 */
class PeriodicTask extends TimerTask{

  final AppServiceHub owner;

  PeriodicTask(AppServiceHub owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.onTimerTick();
  }
}
