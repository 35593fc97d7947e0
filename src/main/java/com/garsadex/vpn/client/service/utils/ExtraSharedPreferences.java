/*
 * Opens the private SharedPreferences file AppPrefs at construction and keeps it in a
 * package-visible field; the class defines no accessors.
 */
package com.garsadex.vpn.client.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ExtraSharedPreferences {
    SharedPreferences  prefs = null;
    public ExtraSharedPreferences(Context context){
        prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

}
