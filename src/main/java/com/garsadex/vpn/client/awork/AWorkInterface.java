package com.garsadex.vpn.client.awork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.garsadex.vpn.client.launcher.Launcher;
import com.garsadex.vpn.client.launcher.LauncherHelper;
import com.garsadex.vpn.client.launcher.LauncherModel;
import com.garsadex.vpn.client.model.svpn.LogoutReason;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class AWorkInterface
{
  private final AWorkAppState appState;
  private final Context context;
  private final BroadcastReceiver receiver = new AWorkRequestReceiver(this);
  
  public AWorkInterface(Context context, AWorkAppState appState)
  {
    this.context = context;
    this.appState = appState;
    
    this.context.registerReceiver(receiver, new IntentFilter("com.garsadex.awork.action.ACTION_SEND_REQUEST"));
  }
  
  public void logout()
  {
    logout(false, false);
  }
  
  public void logout(boolean allowAutoLogin, boolean allowPasswordSave)
  {
    SettingManager settingManager = SettingManager.getInstance();
    
    settingManager.putSetting("settings.autoLogin", 
      Boolean.valueOf(allowAutoLogin && ((Boolean)settingManager.getSetting("settings.autoLogin", Boolean.valueOf(false))).booleanValue()));
    settingManager.putSetting("settings.pwdSave", 
      Boolean.valueOf(allowPasswordSave && ((Boolean)settingManager.getSetting("settings.pwdSave", Boolean.valueOf(false))).booleanValue()));
    settingManager.saveSettings();
    
    appState.getSvpnSession().logout(LogoutReason.ACTIVE_LOGOUT);
  }
  
  public void resetAndLogout()
  {
    AWorkAppState.getInstance().getActivityLockController().clearPassword().reset();
    
    logout();
  }
  
  public void bringLauncherToFront()
  {
    LauncherModel launcherModel = appState.getLauncherModel();
    if ((launcherModel != null) && (launcherModel.isLauncherEntered()))
    {
      Launcher launcher = LauncherHelper.getInstance().getLauncher();
      if ((launcher != null) && (!launcher.isPaused()))
      {
        Log.logWarn("AWorkInterface", "Launcher in on resume, need not to switch");
      }
      else
      {
        Log.logInfo("AWorkInterface", "Start bring launcher to front");
        appState.getNavigationManager().resetToLauncher();
      }
    }
    else
    {
      Log.logWarn("AWorkInterface", "Not enter launcher yet, can not switch to Launcher");
    }
  }
}
