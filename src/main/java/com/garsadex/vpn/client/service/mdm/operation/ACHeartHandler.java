/*
 * Drives a periodic heartbeat task held by the shared NetworkController, handling messages on the
 * looper it is given. Message 3 cancels the pending task, loads a new address, port, password and
 * interval from the bundle and posts the task again. Message 1 sets the controller state to 1, and
 * message 2 cancels the task and sets the state to 0. The task is posted on controller.handler
 * rather than on this handler, so every removeCallbacks call must target that same handler.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.vpn.client.service.utils.logger.Log;

final class ACHeartHandler extends Handler
  {
    final NetworkController controller;

    public ACHeartHandler(NetworkController controller, Looper looper)
    {
      super(looper);
      this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 3:
        Message configMsg = msg;
        Bundle config = configMsg.getData();
        String sACAddr = config.getString("acaddr");
        int nACPort = config.getInt("acport");
        String sACPasswd = config.getString("acpasswd");
        int nInterval = config.getInt("acinterval");
        boolean forceConnect = config.getBoolean("forceConnect");

        // Removing any queued run before posting again keeps a reconfigure from leaving two copies
        // of the task in the queue.
        controller.handler.removeCallbacks(controller.heartbeatTask);
        if (forceConnect)
          controller.heartbeatTask.heartbeatSucceeded = false;
        controller.heartbeatTask.setConfig(sACAddr, nACPort, sACPasswd, nInterval);
        controller.handler.post(controller.heartbeatTask);
        break;
      case 1:
        controller.state = 1;
        break;
      case 2:
        controller.handler.removeCallbacks(controller.heartbeatTask);
        Log.logDebug("ACHeartPolicy", "stop ACHeart task");
        controller.state = 0;
        break;
      default:
         super.handleMessage(msg);
      }
    }
  }
