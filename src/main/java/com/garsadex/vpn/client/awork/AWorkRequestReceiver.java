package com.garsadex.vpn.client.awork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AWorkRequestReceiver
  extends BroadcastReceiver
{
  final AWorkInterface owner;
  
  AWorkRequestReceiver(AWorkInterface owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    
    if ("com.garsadex.awork.action.ACTION_SEND_REQUEST".equals(action))
    {
      int request = intent.getIntExtra("request", 0);
      switch (request)
      {
      case 1: 
        owner.logout();
        break;
      case 4: 
        owner.resetAndLogout();
      }
    }
  }
}
