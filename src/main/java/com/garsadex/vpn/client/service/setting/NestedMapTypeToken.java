/*
 * Gson TypeToken subclass that captures Map<String, Map<String, String>>, so the nested generic
 * type survives erasure at runtime.
 */
package com.garsadex.vpn.client.service.setting;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class NestedMapTypeToken
    extends TypeToken<Map<String, Map<String, String>>>
{
    final SettingManager settingManager;

    NestedMapTypeToken(SettingManager settingmanager)
    {
        settingManager = settingmanager;
    }
}
