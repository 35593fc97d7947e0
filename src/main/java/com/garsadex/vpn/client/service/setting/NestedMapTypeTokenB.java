/*
 * Subclassing TypeToken fixes Map<String, Map<String, String>> in the superclass type so Gson can
 * recover it at runtime; same type as NestedMapTypeToken.
 */
package com.garsadex.vpn.client.service.setting;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class NestedMapTypeTokenB
    extends TypeToken<Map<String, Map<String, String>>>
{

    final SettingManager settingManager;

    NestedMapTypeTokenB(SettingManager settingmanager)
    {
	settingManager = settingmanager;
    }
}
