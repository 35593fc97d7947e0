package com.garsadex.vpn.client.service.utils;

import android.content.Context;

import net.grandcentrix.tray.TrayPreferences;

class TrayEMMPrefs extends TrayPreferences {
    public TrayEMMPrefs(Context context) {
        // The module name and version 1 identify this store; a different name reads separate data.
        super(context, "com.garsadex.emm.client.awork" + ".emmprefs", 1);
    }
}
