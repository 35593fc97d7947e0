package com.garsadex.vpn.client.service.appstore;

import java.util.TimerTask;

/**
 * Ends the install wait of the owning hub when the timeout runs out, on the Timer's thread.
 */
class PeriodicTask extends TimerTask{

  final AppServiceHub owner;

  PeriodicTask(AppServiceHub owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.cancelInstallTimeout();
  }
}
