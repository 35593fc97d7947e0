package com.garsadex.vpn.client.awork;

import android.os.Bundle;

public class AWorkLockVersion
{
  public final int activityLockVersion;
  
  public AWorkLockVersion(int version)
  {
    activityLockVersion = version;
  }
  
  public Bundle toBundle()
  {
    Bundle bundle = new Bundle();
    bundle.putInt("key.int.activity_lock_version", activityLockVersion);
    return bundle;
  }
}
