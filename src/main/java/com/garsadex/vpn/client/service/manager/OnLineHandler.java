/*
 * Runs OnLineManager's queued work on the looper it is given, keyed by message code: online
 * checks, ticket-auth posts and state-change notifications. It holds the manager only weakly, so
 * messages that arrive after the manager is gone are logged and dropped.
 */
package com.garsadex.vpn.client.service.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.lang.ref.WeakReference;

class OnLineHandler extends Handler {

  private WeakReference<OnLineManager> managerRef;

  public OnLineHandler(Looper looper, OnLineManager manager) {
    super(looper);
    managerRef = new WeakReference<OnLineManager>(manager);
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    final OnLineManager manager = managerRef.get();
    if (null == manager) {
      Log.logInfo("OnLineState", "OnLine manager ref is null.");
      return;
    }

    // 1: offline check, 2: post ticket task, 3: state change
    if (1 == msg.what) {
      if (!manager.isOnline()) {
        Log.logInfo("OnLineState", "Offline check, error times:" + manager.errorCount);
      } else {
        // Still online: any pending checks are dropped and the error count is reset, so the next
        // offline backoff starts from zero.
        removeMessages(1);
        manager.errorCount = 0;
      }
    } else if (2 == msg.what) {
      manager.postTicketTask(false);
    } else if (3 == msg.what) {
      manager.handleStateChange((OnLineState)msg.obj);
    }
  }
}
