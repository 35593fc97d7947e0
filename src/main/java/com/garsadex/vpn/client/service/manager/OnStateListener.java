/*
 * Receives each new state from OnLineManager's handleStateChange on the main looper.
 */
package com.garsadex.vpn.client.service.manager;

public interface OnStateListener {
  void onStateChanged(OnLineState state);
}
