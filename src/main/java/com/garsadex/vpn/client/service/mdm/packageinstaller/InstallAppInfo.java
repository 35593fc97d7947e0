/*
 * Mutable holder for an app's display label, package name and icon bitmap.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

import android.graphics.Bitmap;

public class  InstallAppInfo {
    public String appLabel;
    public String packageName;
    public Bitmap icon;
}
