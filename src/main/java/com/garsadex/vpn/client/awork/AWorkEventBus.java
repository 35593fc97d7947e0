package com.garsadex.vpn.client.awork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.vpn.client.service.appstore.AppListListener;
import com.garsadex.vpn.client.service.appstore.AppListManager;
import com.garsadex.vpn.client.service.appstore.AppServiceHub;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.HashMap;

public class AWorkEventBus
  implements AppListListener
{
  Context context = null;
  private Handler handler = null;
  private boolean initialized = false;
  HashMap<String, Long> timestamps = null;
  
  public void init()
  {
    if (!initialized)
    {
      AppServiceHub.getInstance().getAppList().addListener(this);
      
      handler = new AWorkEventHandler(Looper.getMainLooper(), this);
      timestamps = new HashMap(5);
      
      initialized = true;
    }
  }
  
  AWorkEventBus()
  {
    context = SFApplication.getContext();
  }
  
  public void sendEvent(AWorkEvent event)
  {
    Log.logInfo("AWorkEventBus", "aWork发送事件:" + event);
    handler.sendEmptyMessage(event.getValue());
  }
  
  @Override
  public void onAppListChanged(AppListManager manager)
  {
    sendEvent(AWorkEvent.EVENT_EC_MODEL_CHANGED);
  }
  
  public HashMap<String, Long> getTimestamps()
  {
    return timestamps;
  }
  
  public static AWorkEventBus getInstance()
  {
    return AWorkEventBusHolder.instance;
  }
}
