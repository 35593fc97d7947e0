package com.garsadex.vpn.client.awork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsadex.vpn.client.launcher.Launcher;
import com.garsadex.vpn.client.model.secureapp.CallerInfo;
import com.garsadex.vpn.client.notification.SvpnNotificationManager;
import com.garsadex.vpn.client.phone.EntryActivity;
import com.garsadex.vpn.client.service.appstore.AppServiceHub;
import com.garsadex.vpn.client.service.manager.OnLineManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class AWorkActivity
  extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    String action = intent != null ? intent.getAction() : null;
    
    SvpnNotificationManager.getInstance().init(this);
    if ("com.garsadex.vpn.ACTION_LOGIN_AWORK".equals(action))
    {
      AWorkAppState.getInstance().getLoginRecords().setCaller(CallerInfo.fromIntent(intent));
      AWorkAppState.getInstance().getSvpnSession().setConfigLoaded();
      Launcher.onAWorkLogin();
      
      startEntryActivity();
    }
    else if ("com.garsadex.action.ACTION_PULL_AWORK".equals(action))
    {
      sendAWorkStarted();
    }
    else if ("com.garsadex.action.START_AWORK".equals(action))
    {
      int reason = intent.getIntExtra("com.garsadex.easyapp.extra_start_awork_reason", 0);
      switch (reason)
      {
      case 1: 
        updateSsoInfoIfNeeded();
        break;
      default: 
        break;
      }
      startEntryActivity();
    }
    finish();
  }
  
  private void sendAWorkStarted()
  {
    sendBroadcast(new Intent("com.garsadex.action.ACTION_AWORK_STARTED"));
  }
  
  private void startEntryActivity()
  {
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.LAUNCHER");
    intent.setClass(this, EntryActivity.class);
    intent.setFlags(270532608);
    
    startActivity(intent);
  }
  
  private void updateSsoInfoIfNeeded()
  {
    boolean isLogin = AWorkAppState.getInstance().getSvpnSession().isLoggedIn();
    boolean isOnline = OnLineManager.getInstance().isOnline();
    Log.logInfoFormat("AWorkActivity", "updateSsoInfoIfNeeded, isLoggedIn=%s, isOnline=%s", isLogin, isOnline);
    if ((isLogin) && (isOnline)) {
      AppServiceHub.getInstance().getAppList().refreshAppList();
    }
  }
}
