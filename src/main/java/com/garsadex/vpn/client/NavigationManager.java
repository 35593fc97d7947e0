package com.garsadex.vpn.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garsadex.vpn.client.launcher.Launcher;
import com.garsadex.vpn.client.launcher.Launcher_BYOD;
import com.garsadex.vpn.client.phone.WelcomeActivity;
import com.garsadex.vpn.client.phone.WelcomeActivity_BYOD;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.mdm.packageinstaller.PackageInstallerActivity;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.HashMap;

public class NavigationManager
{
  private final ComponentName launcherComponent;
  private final ComponentName welcomeComponent;
  private final ComponentName installerComponent;
  private NavigationTarget navigationTarget = NavigationTarget.NAVIGATE_TO_LAUNCHER;
  private Intent navigationIntent = null;
  private HashMap<String, Boolean> navigationFlags = new HashMap();
  private Context appContext;
  
  public NavigationManager(Context appContext)
  {
    this.appContext = appContext.getApplicationContext();
    if (EMMUtils.isByodVersion())
    {
      launcherComponent = new ComponentName(this.appContext, Launcher_BYOD.class);
      welcomeComponent = new ComponentName(this.appContext, WelcomeActivity_BYOD.class);
    }
    else
    {
      launcherComponent = new ComponentName(this.appContext, Launcher.class);
      welcomeComponent = new ComponentName(this.appContext, WelcomeActivity.class);
    }
    installerComponent = new ComponentName(this.appContext, PackageInstallerActivity.class);
  }
  
  public void setHomeNavigation(NavigationTarget toTarget)
  {
    setHomeNavigation(toTarget, null);
  }
  
  public void setHomeNavigation(NavigationTarget toTarget, Intent intent)
  {
    Log.logDebug("NavigationManager", "setHomeIntentNavigation: " + toTarget);
    navigationTarget = toTarget;
    
    switch (toTarget)
    {
    case NAVIGATE_TO_LAUNCHER: 
      ComponentName currLauncher = EMMUtils.getDefaultLauncherComponent(appContext);
      if (!launcherComponent.equals(currLauncher))
      {
        EMMUtils.clearDefaultPreferredActivities(appContext);
        EMMUtils.setDefaultLauncher(appContext, launcherComponent);
      }
      if (EMMPrefs.getBoolean2(appContext, "key.boolean.PACKAGE_INSTALLER_POLICY_ENABLE", false))
      {
        ComponentName curDefApkInstaller = EMMUtils.getDefaultPackageInstaller(appContext);
        if (!installerComponent.equals(curDefApkInstaller)) {
          EMMUtils.setDefaultApkInstaller(appContext);
        }
      }
      break;
    case NAVIGATE_TO_NOTHING: 
      if (intent != null)
      {
        Log.logDebug("NavigationManager", "Navigation Intent:" + intent.toString());
        navigationIntent = intent;
      }
      ComponentName currHome = EMMUtils.getDefaultLauncherComponent(appContext);
      if (!welcomeComponent.equals(currHome))
      {
        EMMUtils.clearDefaultPreferredActivities(appContext);
        EMMUtils.setDefaultLauncher(appContext, welcomeComponent);
      }
      if (EMMPrefs.getBoolean2(appContext, "key.boolean.PACKAGE_INSTALLER_POLICY_ENABLE", false))
      {
        ComponentName curDefApkInstaller = EMMUtils.getDefaultPackageInstaller(appContext);
        if (!installerComponent.equals(curDefApkInstaller)) {
          EMMUtils.setDefaultApkInstaller(appContext);
        }
      }
      break;
    default: 
      break;
    }
  }
  
  public Intent getNavigationIntent()
  {
    return navigationIntent;
  }
  
  public void putFlag(String tag, boolean flag)
  {
    navigationFlags.put(tag, Boolean.valueOf(flag));
  }
  
  public boolean getFlag(String tag)
  {
    if (navigationFlags.containsKey(tag)) {
      return ((Boolean)navigationFlags.get(tag)).booleanValue();
    }
    return false;
  }
  
  public NavigationTarget getNavigationTarget()
  {
    return navigationTarget;
  }
  
  public void startHome()
  {
    Intent home = new Intent("android.intent.action.MAIN");
    home.addCategory("android.intent.category.HOME");
    home.addFlags(268435456);
    home.addFlags(67108864);
    

    appContext.startActivity(home);
  }
  
  public void resetToLauncher()
  {
    setHomeNavigation(NavigationTarget.NAVIGATE_TO_LAUNCHER);
    ComponentName currDefLauncher = EMMUtils.getDefaultLauncherComponent(appContext);
    boolean isDefLauncher = launcherComponent.equals(currDefLauncher);
    if (isDefLauncher)
    {
      startHome();
    }
    else
    {
      Intent intent = new Intent("android.intent.action.MAIN");
      intent.addCategory("android.intent.category.HOME");
      intent.addFlags(268435456);
      intent.addFlags(67108864);
      intent.setComponent(launcherComponent);
      appContext.startActivity(intent);
    }
  }
}
