package com.garsadex.vpn.client.awork;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsadex.vpn.client.NavigationManager;
import com.garsadex.vpn.client.awork.screenlock.ScreenLockModel;
import com.garsadex.vpn.client.event.svpn.DefaultStateEvent;
import com.garsadex.vpn.client.launcher.LauncherHelper;
import com.garsadex.vpn.client.launcher.LauncherModel;
import com.garsadex.vpn.client.model.secureapp.SecureAppManager;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.phone.activitylock.ActivityLockController;
import com.garsadex.vpn.client.phone.activitylock.ActivityLockModel;
import com.garsadex.vpn.client.phone.activitylock.LockModel;
import com.garsadex.vpn.client.phone.activitylock.LockModelEditor;
import com.garsadex.vpn.client.service.utils.BitmapCache;
import com.garsadex.vpn.client.service.utils.logger.Log;

import de.greenrobot.event.EventBus;

public class AWorkAppState
{
  private static Application application;
  private final EventBus eventBus;
  private final SvpnModel svpnSession;
  private final ActivityLockController activityLockManager;
  private final ActivityLockModel activityLockState;
  private final ScreenLockModel eventRouter;
  private final BitmapCache throttleHelper;
  private final SecureAppManager loginRecords;
  private final NavigationManager navigationManager;
  private final AWorkInterface aWorkInterface;
  private volatile LauncherModel launcherModel;
  private static volatile AWorkAppState instance;
  
  public static void setApplication2(Application application)
  {
    if (AWorkAppState.application != null) {
      Log.logWarn("AWorkAppState", "call setApplication() multiple times, old sApplication=" + AWorkAppState.application);
    }
    AWorkAppState.application = application;
  }
  
  public static AWorkAppState getInstance()
  {
    if (instance == null) {
      synchronized (AWorkAppState.class)
      {
        if (instance == null) {
          instance = new AWorkAppState();
        }
      }
    }
    return instance;
  }
  
  @NonNull
  public EventBus getEventBus()
  {
    return eventBus;
  }
  
  @NonNull
  public SvpnModel getSvpnSession()
  {
    return svpnSession;
  }
  
  @NonNull
  public ActivityLockController getActivityLockManager()
  {
    return activityLockManager;
  }
  
  @NonNull
  public LockModelEditor getActivityLockListener()
  {
    return activityLockState;
  }
  
  @NonNull
  public LockModel getActivityLockController()
  {
    return activityLockState;
  }
  
  @Nullable
  public LauncherModel getLauncherModel()
  {
    if (launcherModel == null)
    {
      LauncherHelper lightLauncher = LauncherHelper.peekInstance();
      if (lightLauncher != null) {
        launcherModel = lightLauncher.getLauncherModel();
      }
    }
    return launcherModel;
  }
  
  @NonNull
  public ScreenLockModel getEventRouter()
  {
    return eventRouter;
  }
  
  @NonNull
  public BitmapCache getThrottleHelper()
  {
    return throttleHelper;
  }
  
  @NonNull
  public SecureAppManager getLoginRecords()
  {
    return loginRecords;
  }
  
  @NonNull
  public NavigationManager getNavigationManager()
  {
    return navigationManager;
  }
  
  @NonNull
  public AWorkInterface getAWorkInterface()
  {
    return aWorkInterface;
  }
  
  public void onEventMainThread(DefaultStateEvent event)
  {
    Log.logInfo("AWorkAppState", "Prepare to bring launcher to front");
    aWorkInterface.bringLauncherToFront();
  }
  
  private AWorkAppState()
  {
    if (application == null) {
      throw new IllegalStateException("MUST call setApplication() first");
    }
    eventBus = new EventBus();
    
    svpnSession = new SvpnModel(application.getApplicationContext(), eventBus);
    svpnSession.getEventBus().register(this);
    
    activityLockState = new ActivityLockModel(svpnSession);
    activityLockManager = new ActivityLockController(eventBus, activityLockState);
    
    eventRouter = new ScreenLockModel(application);
    
    throttleHelper = new BitmapCache(0.33333334F);
    
    loginRecords = new SecureAppManager(svpnSession);
    
    navigationManager = new NavigationManager(application.getApplicationContext());
    aWorkInterface = new AWorkInterface(application.getApplicationContext(), this);
  }
}
