package com.garsadex.vpn.client.awork;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.garsadex.vpn.client.service.utils.logger.Log;

class AWorkEventHandler
  extends Handler
{
  private AWorkEventBus owner;
  
  public AWorkEventHandler(Looper looper, AWorkEventBus owner)
  {
    super(looper);
    this.owner = owner;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    

    Log.logInfo("AWorkEventBus", "send broadcast state changed. " + msg.what);
    

    long timeStamp = SystemClock.elapsedRealtime();
    owner.timestamps.put(String.valueOf(msg.what), Long.valueOf(timeStamp));
    
    Intent intent = new Intent("com.garsadex.action.ACTION_WORK_LOGIN_STATE_CHANGED");
    intent.putExtra("key.EventType", msg.what);
    intent.putExtra("key.EventToken", timeStamp);
    owner.context.sendBroadcast(intent);
  }
}
