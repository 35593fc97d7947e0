/*
 * Persists VPN client data in three stores: SettingManager settings for the config, lists, login
 * and phone objects, EMMPrefs strings for the VPN URL, hosts and resource timestamp, and two
 * SharedPreferences files mapping keys to times and to text marks. The single instance keeps the
 * application Context it was built with, and every getter reads its store afresh.
 */
package com.garsadex.vpn.client.service.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.EMMPrefs;

public class PrefsStore {

    private Context context;

    /**
     * SFApplication.getContext() is read once here, so the first getInstance call fixes the
     * Context for the object's whole life.
     */
    PrefsStore() {
        context = SFApplication.getContext();

    }

    /**
     * The JVM builds the holder's instance on first access to InstanceHolder, so no locking is
     * needed here.
     */
    public static final PrefsStore getInstance() {
        return InstanceHolder.instance;
    }

    public void setPhoneModule(Object phoneModule) {
        // Each setter in this group writes one key and saves at once, so every call persists on
        // its own rather than in a batch.
        SettingManager config = SettingManager.getInstance();
        config.putSetting("settings.phoneModule", phoneModule);
        config.saveSettings();
    }

    public void setLoginAuth(Object loginAuth) {
        SettingManager config = SettingManager.getInstance();
        config.putSetting("settings.loginAuth", loginAuth);
        config.saveSettings();
    }

    public void setVpnRcList(Object vpnRcList) {
        SettingManager config = SettingManager.getInstance();
        config.putSetting("settings.vpnRcList", vpnRcList);
        config.saveSettings();
    }

    public void setVpnAppList(Object vpnAppList) {
        SettingManager config = SettingManager.getInstance();
        config.putSetting("settings.vpnAppList", vpnAppList);
        config.saveSettings();
    }

    public void setVpnAppSsoInfo(String info) {
        SettingManager config = SettingManager.getInstance();
        config.putSetting("settings.vpnAppSsoInfo", info);
        config.saveSettings();
    }

    public void setVpnConfig(Object vpnConfig) {
        SettingManager config = SettingManager.getInstance();
        config.putSetting("settings.vpnConfig", vpnConfig);
        config.saveSettings();
    }

    public Object getPhoneModule() {
        // Getters in this group return the stored object uncast, passing "" as the fallback.
        return SettingManager.getInstance().getSetting("settings.phoneModule", "");
    }

    public Object getLoginAuth() {
        return SettingManager.getInstance().getSetting("settings.loginAuth", "");
    }

    public Object getVpnRcList() {
        return SettingManager.getInstance().getSetting("settings.vpnRcList", "");
    }

    public Object getVpnAppList() {
        return SettingManager.getInstance().getSetting("settings.vpnAppList", "");
    }

    @NonNull
    public String getVpnAppSsoInfo() {
        // The cast requires the stored value to be a String.
        return (String) SettingManager.getInstance().getSetting("settings.vpnAppSsoInfo", "");
    }

    public Object getVpnConfig() {
        return SettingManager.getInstance().getSetting("settings.vpnConfig", "");
    }

    public void setVpnUrl(String url) {
        // URL and host keys live in EMMPrefs instead of SettingManager, and are read back with
        // getString2 and a "" fallback.
        EMMPrefs.putString(this.context, "key.string.VPN_URL", url);
    }

    public String getVpnUrl() {
        String url = EMMPrefs.getString2(this.context, "key.string.VPN_URL", "");
        return url;
    }

    public void setVpnHostDomain(String hostDomain) {
        EMMPrefs.putString(this.context, "key.string.VPN_HOST_DOMAIN", hostDomain);
    }

    public String getVpnHostDomain() {
        String hostDomain = EMMPrefs.getString2(this.context, "key.string.VPN_HOST_DOMAIN", "");
        return hostDomain;
    }

    public void setVpnHost(String host) {
        EMMPrefs.putString(this.context, "key.string.VPN_HOST", host);
    }

    public String getVpnHost() {

        String host = EMMPrefs.getString2(this.context, "key.string.VPN_HOST", "");
        return host;
    }

    public void setResTimestamp(String timestamp) {
        EMMPrefs.putString(this.context, "key.string.ResTimestamp", timestamp);
    }

    public String getResTimestamp() {
        String timestamp = EMMPrefs.getString2(this.context, "key.string.ResTimestamp", "");
        return timestamp;
    }

    public void saveCurrentTime(String key) {
        if (key != null) {
            // Mode 0 is MODE_PRIVATE; apply() writes in the background without blocking, and a
            // null key writes nothing.
            android.content.SharedPreferences.Editor e = this.context.getSharedPreferences("Com.Time.prefs", 0).edit();
            e.putLong(key, System.currentTimeMillis());
            e.apply();
        }

    }

    public long getSavedTime(String key) {
        // A null key, a key never saved and a key cleared by clearSavedTime all give 0.
        return key == null ? 0L : this.context.getSharedPreferences("Com.Time.prefs", 0).getLong(key, 0L);
    }

    public void clearSavedTime(String key) {
        if (key != null) {
            android.content.SharedPreferences.Editor e = this.context.getSharedPreferences("Com.Time.prefs", 0).edit();
            // Writes 0 rather than removing the key, matching what getSavedTime returns for a
            // missing key.
            e.putLong(key, 0L);
            e.apply();
        }

    }

    public void putMark(String marker, String content) {
        if (marker != null && content != null) {
            android.content.SharedPreferences.Editor edt = this.context.getSharedPreferences("Com.Mark.prefs", 0).edit();
            edt.putString(marker, content);
            edt.apply();
        }

    }

    public String getMark(String marker) {
        // A null or unknown marker gives "".
        return marker == null ? "" : this.context.getSharedPreferences("Com.Mark.prefs", 0).getString(marker, "");
    }

    public void clearMark(String marker) {
        // Stores "" instead of removing the entry, so getMark then answers as for a marker never
        // set; a null marker is ignored by putMark.
        this.putMark(marker, "");
    }
}
