/*
 * Keeps the VPN client's persisted settings in memory as several JSON trees and Gson-backed maps.
 * load() reads each tree once from its own file, and matching save methods write it back. The
 * "settings" and "lock" trees are keyed by the host stored as "global_url", so setUrl (or
 * initOfflineConfig) must run before dotted paths under those roots resolve; the "twfid" tree is
 * not keyed by host. Per-user lock values live encrypted inside the lock tree. Desktop and
 * transfer entries are keyed by a user key built from the twfid host and user name, and per-URL
 * VPN parameters sit in a separate map chosen by selectHost. Every file write synchronizes on
 * SettingManager.class.
 */
package com.garsadex.vpn.client.service.setting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garsadex.vpn.client.service.easyfile.FileEntry;
import com.garsadex.vpn.client.service.easyfile.FileMetadata;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.settings.CipherUtil;
import com.garsadex.vpn.client.service.mdm.settings.KeyProvider;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.connection.ResourceVisitor;
import com.garsadex.vpn.client.service.utils.CharsetConstants;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.file.FileStorage;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance. Nothing is read from disk until load() is
 * called, and trees edited in memory only reach disk through the save method for that tree.
 */
public class SettingManager 
{
    private static final String TAG = "SettingManager";

    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds a fresh instance that loads again.
     */
    private static SettingManager instance = null;
    public static boolean enabled = true;
    
    /**
     * Lives in memory only and is never written to a file. It holds the current URL, host domain,
     * host name and offline flags. clearCache sets it to null and putGlobal recreates it.
     */
    private HashMap<String,Object> globalMap;
    /**
     * Top-level keys are host strings as returned by getUrl, and each value is that host's
     * settings object. The number of hosts is kept at or below MAX_SETTING_SIZE by
     * evictOldestSetting.
     */
    private JSONObject settingMap;
    /**
     * Maps a user name to that user's lock key/value pairs. loadUserLock decodes it from the
     * encrypted "lock.userLockInfo" value of the current host.
     */
    private Map<String, Map<String, String>> userLockMap = new HashMap<String, Map<String, String>>();
    /**
     * Paths under "twfid." are resolved from the root of this object directly, whatever the
     * current host is.
     */
    private JSONObject twfidMap;
    /**
     * Three levels: user key (twfid host + "_" + user name), then admin, then task name. The
     * number of user keys is capped at MAX_DESKTOP_SIZE.
     */
    private JSONObject desktopMap;
    /**
     * Keyed by user key, then by the transfer key from buildTransferKey (server path + "_" +
     * metadata hash).
     */
    private JSONObject transferMap;
    /**
     * Keyed by host in the same way as settingMap, but it has no size cap.
     */
    private JSONObject lockMap;

    
    /**
     * Keyed by the exact string passed to selectHost, which may be a full URL rather than the
     * extracted host. Each value is a flat string map, persisted to vpn.json through Gson.
     */
    private Map<String, Map<String, String>> vpnConfigMap = new HashMap<String, Map<String, String>>();
    /**
     * After selectHost this is the same map object stored in vpnConfigMap for currentHost, so
     * putVpnConfig edits show up in vpnConfigMap directly.
     */
    private Map<String, String> currentVpnMap = new HashMap<String, String>();
    private String currentHost;
    private String currentHostKey;
    /**
     * String hash of the settings JSON text as last read or written. saveSettings skips the write
     * when the current text hashes to the same value. lockHash plays the same role for lock.json.
     */
    private int settingHash = 0;
    private int lockHash = 0;
    /**
     * Cached decoded form of "settings.vpnCertExpireInfo" for the current host. setUrl refreshes
     * it.
     */
    private CertExpireInfo certExpireInfo;

    /**
     * Makes load() run only once per instance.
     */
    private boolean loaded = false;

    /**
     * Most hosts kept in settingMap before the oldest one is evicted on insert.
     */
    private static final int MAX_SETTING_SIZE = 10;
    private static final int MAX_DESKTOP_SIZE = 8;

    /**
     * Fallback auto-resolution size: 2 on tablets, 1 otherwise.
     */
    private final int defaultArSize = CommonUtils.isTablet() ? 2 : 1;

    /**
     * HTML escaping is off, so characters such as <, >, = and & are stored literally in vpn.json,
     * the lock info and the cert info.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private SettingManager() {
    }
    
    /**
     * Each file is read on its own. A read or parse failure leaves that tree as an empty
     * JSONObject, so later opt calls never meet a null tree after load.
     */
    public void load() {
        if (loaded) {
            return;
        }

        try {
            String jsStr = FileStorage.readFile(SFApplication.getContext(), "settings.json");
            this.settingMap = new JSONObject(jsStr);
        } catch (Exception e2) {
            this.settingMap = new JSONObject();
        }

        // Taking the hash from the re-serialized tree means a saveSettings call with no edits in
        // between finds the same hash and skips the write.
        settingHash = settingMap.toString().hashCode();

        try {
            String jsStr = FileStorage.readFile(SFApplication.getContext(), "twfid.json");
            this.twfidMap = new JSONObject(jsStr);
        } catch (Exception e2) {
            this.twfidMap = new JSONObject();
        }

        try {
            String jsStr = FileStorage.readFile(SFApplication.getContext(), "desktop.json");
            this.desktopMap = new JSONObject(jsStr);
        } catch (Exception e2) {
            this.desktopMap = new JSONObject();
        }

        try {
            String jsStr = FileStorage.readFile(SFApplication.getContext(), "transfer.json");
            this.transferMap = new JSONObject(jsStr);
        } catch (Exception e2) {
            this.transferMap = new JSONObject();
        }

        try {
            String jsStr = FileStorage.readFile(SFApplication.getContext(), "lock.json");
            this.lockMap = new JSONObject(jsStr);
        } catch (Exception e) {
            this.lockMap = new JSONObject();
        }

        lockHash = lockMap.toString().hashCode();

        // Gson.fromJson can return null, for example on empty input. The null check below covers
        // that case as well as the exception path.
        try {
            String jsStr = FileStorage.readFile(SFApplication.getContext(), "vpn.json");
            this.vpnConfigMap = gson.fromJson(jsStr,
                    new TypeToken<Map<String, Map<String, String>>>() {
                    }.getType());
        } catch (Exception e) {
            // ignore
        }

        if(vpnConfigMap == null) {
            vpnConfigMap = new HashMap<String, Map<String, String>>();
        }

        // 全局参数
        this.globalMap = new HashMap<String, Object>();
        loaded = true;
    }

    /**
     * Restores host state from PrefsStore without contacting the server, and does nothing unless
     * the URL, domain and host name are all present. selectHost takes the raw URL as its key,
     * while setUrl stores only the extracted host under "global_url", which the settings and lock
     * lookups then use.
     */
    public void initOfflineConfig() {
        String url = PrefsStore.getInstance().getVpnUrl();
        String domain = PrefsStore.getInstance().getVpnHostDomain();
        String hostname = PrefsStore.getInstance().getVpnHost();
        if(TextUtils.isEmpty(url) ||
                TextUtils.isEmpty(domain) || TextUtils.isEmpty(hostname)) {
            Log.logInfo(TAG, "initOfflineVpnConfig failed, not exist vpn url.");
            return;
        }
        selectHost(url);
        setUrl(url);
        putGlobal("global_host_domain", domain);
        putGlobal("global_host", hostname);
    }

    public void setUrl(String url) 
    {
        if (!TextUtils.isEmpty(url)) {
            String newUrl = extractHost(url);

            // 保存用户输入的url地址
            putGlobal("global_url", TextUtils.isEmpty(newUrl) ? url : newUrl);
            
            loadUserLock();
            certExpireInfo = loadCertExpireInfo();
        }
    }
    
    
    /**
     * Returns "" before any URL is set. In that case resolveSettingPath returns null for
     * "settings" and "lock" paths, and putSetting ignores them.
     */
    public String getUrl() { return (String) getGlobal("global_url", ""); }

    /**
     * 从url中获取host
     */
    private String extractHost(String url) {
        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            url = String.format(Locale.getDefault(), "%s%s", "https://", url);
        }

        String host = "";
        try {
            URL urlObj = new URL(url);
            host = urlObj.getHost();
        } catch (MalformedURLException e) {
            Log.logErrorThrowable(TAG, "Get host from url fail.", e);
        }

        return host;
    }

    /**
     * The encrypted blob is read from the current host's lock tree. A version of 1 or more means
     * the text is Base64 ciphertext; a missing or non-numeric version parses to 0, and the text is
     * then read as plain JSON. A failed decrypt yields null, and a null result from Gson is
     * replaced by an empty map.
     */
    private void loadUserLock() {
        String tmpLock = (String) lookupSetting("lock.userLockInfo");

        if (TextUtils.isEmpty(tmpLock)) {
            this.userLockMap = new HashMap<String, Map<String, String>>();
        } else {
            int version = CommonUtils.parseIntOrDefault((String) lookupSetting("lock.userLockVersion"), 0);
            if(version >= 1) {
                tmpLock = decryptLockInfo(tmpLock);
            }

            try {
                userLockMap = gson.fromJson(tmpLock, new TypeToken<Map<String, Map<String, String>>>() {}.getType());
            } catch (Exception e) { userLockMap = null; }
            if (userLockMap == null) {
                userLockMap = new HashMap<String, Map<String, String>>();
            }
        }
    }

    /**
     * Read-modify-write for the user in "settings.userName", with "" used when no user is set. The
     * whole user map is re-serialized, encrypted and stored back into the current host's lock
     * tree. Nothing reaches disk until saveLockSettings.
     */
    public void putLockSetting(String key, String value) {
        if (key == null || value == null) {
            Log.logError(TAG, "Illegal Key or value");
            return;
        }

        if (userLockMap == null) {
            Log.logWarn(TAG, "Maybe lock info is not inited");
            return;
        }

        String curUser = (String) this.getSetting("settings.userName", "");
        Map<String, String> settingMap = userLockMap.get(curUser);

        if (settingMap == null) {
            settingMap = new HashMap<String, String>();
        }

        settingMap.put(key, value);
        userLockMap.put(curUser, settingMap);
        // Whole-map serialization means every user's entries are re-encrypted on each put, not
        // just the current user's.
        String lockInfo = this.gson.toJson(userLockMap);
        lockInfo = encryptLockInfo(lockInfo);
        // When encryption fails, the new value stays in userLockMap in memory but the lock tree
        // keeps its previous blob.
        if(!TextUtils.isEmpty(lockInfo)) {
            // The version is written together with the ciphertext so that loadUserLock knows to
            // decrypt it.
            putSetting("lock.userLockVersion", String.valueOf(1));
            putSetting("lock.userLockInfo", lockInfo);
        } else {
            Log.logError(TAG, "encrypt lock info failed");
        }

    }

    public String getLockSetting(String key) {
        return getLockSetting(key, null);
    }

    /**
     * Falls back to defaultValue when the lock map is empty, when the current user has no entry,
     * or when the key is absent. The first two cases also log the map sizes.
     */
    public String getLockSetting(String key, String defaultValue) {
        if (this.userLockMap == null || this.userLockMap.isEmpty()) {
            Log.logWarn(TAG, "Lock info is empty.");
            dumpState();
            return defaultValue;
        }

        String curUser = (String) this.getSetting("settings.userName", "");
        Map<String, String> settingMap = this.userLockMap.get(curUser);
        if (settingMap == null) {
            Log.logWarnFormat(TAG, "Get lock settings fail, use default value. Current user:%s, key:%s", curUser, key);
            dumpState();
            return defaultValue;
        }

        String childMap = settingMap.get(key);
        if (childMap != null) {
            defaultValue = childMap;
        }
        return defaultValue;
    }
    
    /**
     * Writes lock.json only when the JSON text's hash differs from the last saved or loaded one.
     * An empty map is still written, with only a warning.
     */
    public void saveLockSettings()
    {
        try
        {
            synchronized (SettingManager.class)
            {
                String jsStr = lockMap.toString();
                int hash = jsStr.hashCode();
                if(lockHash == hash) {
                    Log.logInfo(TAG, "Lock Setting not changed.");
                    return;
                }

                if(lockMap.length() == 0) {
                    Log.logWarn(TAG, "Lock Setting is empty.");
                }

                FileStorage.writeFile(SFApplication.getContext(), "lock.json", jsStr);
                lockHash = hash;
            }
        } catch (Exception e)
        {
            Log.logErrorThrowable(TAG, "Save Lock Settings file fail!", e);
        }
    }

    @Nullable
    public synchronized CertExpireInfo getCertExpireInfo() {
        return certExpireInfo;
    }

    /**
     * putSetting ignores null values, so clearing stores "" instead. A value equal to the cached
     * one is skipped. Either way only the in-memory tree changes until saveSettings runs.
     */
    public synchronized void setCertExpireInfo(@Nullable CertExpireInfo certExpireInfo) {
        if (certExpireInfo == null) {
            this.certExpireInfo = null;
            putSetting("settings.vpnCertExpireInfo", "");
        } else if (!certExpireInfo.equals(this.certExpireInfo)) {
            this.certExpireInfo = certExpireInfo;
            String infoJson = this.gson.toJson(this.certExpireInfo);
            putSetting("settings.vpnCertExpireInfo", infoJson);
        }
    }

    /**
     * Mutates the cached object in place, then re-serializes and persists at once. It does nothing
     * when no cert info is cached.
     */
    public synchronized void updateNoticeTime(long time) {
        if (this.certExpireInfo != null) {
            this.certExpireInfo.lastNoticeTime = time;
            String infoJson = this.gson.toJson(this.certExpireInfo);
            putSetting("settings.vpnCertExpireInfo", infoJson);
            saveSettings();
        }
    }

    /**
     * Returns null when the setting is missing, is "", or does not parse as CertExpireInfo.
     */
    public synchronized CertExpireInfo loadCertExpireInfo() {
        String setting = (String) getSetting("settings.vpnCertExpireInfo", null);
        CertExpireInfo info = null;
        if (!TextUtils.isEmpty(setting)) {
            try {
                info = this.gson.fromJson(setting, CertExpireInfo.class);
            } catch (Exception e) {
                Log.logErrorThrowable(TAG, "loadCertExpireInfo failed", e);
            }
        }

        return info;
    }

    /**
     * Creates and registers an empty map on first use of a host, so later putVpnConfig calls write
     * into an entry that saveVpnConfig will persist. currentHostKey comes from
     * CommonUtils.getUrlWithoutPath.
     */
    public void selectHost(String hostname) {
        this.currentHost = hostname;
        this.currentHostKey = CommonUtils.getUrlWithoutPath(hostname);
        Map<String, String> param = vpnConfigMap.get(hostname);
        if(param != null) {
            currentVpnMap = param;
        } else {
            currentVpnMap = new HashMap<String, String>();
            vpnConfigMap.put(hostname, currentVpnMap);
        }
    }
    
    public String getCurrentHost() {
        return this.currentHost;
    }

    public String getCurrentHostKey() {
        return this.currentHostKey;
    }

    /**
     * Depends on an earlier selectHost call to set currentHost and currentVpnMap. Null keys or
     * values are rejected. Returns this so calls can be chained with saveVpnConfig().
     */
    public SettingManager putVpnConfig(String key, String value) {
        if (key == null || value == null) {
            Log.logError(TAG, "Illegal Key or value");
            return this;
        }

        synchronized (SettingManager.class) {
            currentVpnMap.put(key, value);
            vpnConfigMap.put(currentHost, currentVpnMap);
        }

        return this;
    }

    /**
     * Always rewrites vpn.json, since there is no hash check as in saveSettings. Errors are
     * logged, not thrown.
     */
    public SettingManager saveVpnConfig() {
        try
        {
            synchronized (SettingManager.class)
            {
                String jsStr = this.gson.toJson(vpnConfigMap);
                FileStorage.writeFile(SFApplication.getContext(), "vpn.json", jsStr);
            }
        } catch (Exception e)
        {
            Log.logErrorThrowable(TAG, "Save Vpn config fail!", e);
        }

        return this;
    }

    /**
     * Synchronized lazy creation. It does not call load(), so callers must load before reading
     * settings.
     */
    public static synchronized SettingManager getInstance()
    {
        if (SettingManager.instance == null)
        {
            SettingManager.instance = new SettingManager();
        }
        return SettingManager.instance;
    }
    
    /**
     * Drops the settings, twfid, desktop, transfer and global trees. lockMap, userLockMap and the
     * VPN config maps are left as they are.
     */
    public void clearCache()
    {
        this.settingMap = null;
        this.twfidMap = null;
        this.desktopMap = null;
        this.transferMap = null;
        this.globalMap = null;
    }
    
    /**
     * getInstance is only called after the null check, so it returns the existing instance rather
     * than creating one just to clear it.
     */
    public static synchronized void release()
    {
        if (SettingManager.instance != null)
            SettingManager.getInstance().clearCache();
        
        SettingManager.instance = null;
    }

    /**
     * Stored under the current host and saved right away. Without a current URL, putSetting drops
     * the value.
     */
    public void setLoginStatus(boolean isOk) {
        Log.logInfo(TAG, "Set login status:" + isOk);
        putSetting("settings.isLogin", isOk);
        saveSettings();
    }

    public boolean isLogin() {
        return (boolean)getSetting("settings.isLogin", false);
    }

    /**
     * Evicts the host with the smallest "lastLoginTime"; a missing time counts as 0. For example,
     * hosts A=100, B=missing and C=50 give B. An entry that is not a JSON object is removed at
     * once and the scan stops, so only that entry goes. It is called before a new host is added,
     * which keeps the count at MAX_SETTING_SIZE at most.
     */
    private void evictOldestSetting() {
        Iterator<String> it = settingMap.keys();
        String oldestSetting = null;
        long oldestTime = Long.MAX_VALUE;
        boolean invalid = false;

        while (it.hasNext()) {
            String url = it.next();
            JSONObject host = settingMap.optJSONObject(url);
            if (host == null) {
                // 非法的设置也直接移除
                settingMap.remove(url);
                invalid = true;
                oldestSetting = url;
                break;
            } else {
                long tmpTime = host.optLong("lastLoginTime", 0);
                if (tmpTime < oldestTime) {
                    oldestTime = tmpTime;
                    oldestSetting = url;
                }
            }
        }

        if (oldestSetting != null && !invalid) {
            settingMap.remove(oldestSetting);
        }
    }

    /**
     * Returns the default when the stored value has another type. For example, a stored number
     * read as a string yields defaultValue.
     */
    public String getSettingString(String key, String defaultValue) {
        Object obj = getSetting(key, defaultValue);
        if (obj instanceof String) {
            return (String) obj;
        } else {
            return defaultValue;
        }
    }

    public int getSettingInt(String key, int defaultValue) {
        Object obj = getSetting(key, defaultValue);
        if (obj instanceof Integer) {
            return (Integer) obj;
        } else {
            return defaultValue;
        }
    }

    public boolean getSettingBoolean(String key, boolean defaultValue) {
        Object obj = getSetting(key, defaultValue);
        if (obj instanceof Boolean) {
            return (boolean) obj;
        } else {
            return defaultValue;
        }
    }

    /**
     * A stored JSON value is returned as is, of whatever type. Only a missing path gives
     * defaultValue.
     */
    public Object getSetting(String key, Object defaultValue)
    {
        Object tagValue = lookupSetting(key);
        if (tagValue != null)
            return tagValue;
        
        return defaultValue;
    }
    
    
    /**
     * Resolves against the current host from getUrl.
     */
    public Object lookupSetting(String key)
    {
        return resolveSettingPath(getUrl(), key);
    }

    /**
     * 使用指定的vpn地址来定位配置变量
     */
    @Nullable
    public Object resolveSettingPath(String vpnUrl, String path) {
        if (path == null || path.trim().length() <= 0)
            return null;

        String[] pathElem = path.split("\\.");
        if (pathElem.length < 2)
            return null;

        String rootPath = pathElem[0];
        int depth = pathElem.length;
        Object obj = null;
        if (rootPath.equals("settings")) {
            if (TextUtils.isEmpty(vpnUrl)) {
                return null;
            }
            obj = settingMap.opt(vpnUrl);
        } else if (rootPath.equals("twfid")) {
            obj = twfidMap;
        } else if (rootPath.equals("lock")) {
            if (TextUtils.isEmpty(vpnUrl)) {
                return null;
            }
            obj = lockMap.opt(vpnUrl);
        }

        if (obj != null) {
            for (int i = 1; i < depth; i++) {
                obj = ((JSONObject) obj).opt(pathElem[i]);
                if (obj == null) {
                    return null;
                }
            }
            return obj;
        } else {
            return null;
        }
    }

    public void putSetting(String key, Object value)
    {
        if (key == null || key.trim().equals("") || value == null)
            return;
        
        String[] pathElem = key.split("\\.");
        if (pathElem.length < 2)
            return;
        int depth = pathElem.length;

        String rootPath = pathElem[0];
        
        synchronized (SettingManager.class)
        {
            try
            {
                JSONObject obj = null;
                if (rootPath.equals("settings"))
                {
                    String url = getUrl();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    obj = (JSONObject) settingMap.opt(url);
                    if(obj == null) {
                        // Evicting before the insert keeps at most MAX_SETTING_SIZE hosts; a host
                        // already present never triggers eviction.
                        if(settingMap.length() >= MAX_SETTING_SIZE) {
                            evictOldestSetting();
                        }

                        obj = new JSONObject();
                        settingMap.put(url, obj);
                    }
                }
                else if (rootPath.equals("twfid"))
                {
                    obj = twfidMap;
                }
                else if (rootPath.equals("lock"))
                {
                    String url = getUrl();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    obj = (JSONObject) lockMap.opt(url);
                    if(obj == null) {
                        obj = new JSONObject();
                        lockMap.put(url, obj);
                    }
                }

                JSONObject tmpObj = null;
                for (int i = 1; i < pathElem.length - 1; i++)
                {
                    String key2 = pathElem[i];                    
                    if (obj != null) {
                        tmpObj = obj.optJSONObject(key2);
                    } else {
                        tmpObj = null;
                    }

                    if (tmpObj == null) {
                        tmpObj = new JSONObject();
                        obj.put(key2, tmpObj);
                    }

                    obj = tmpObj;
                }

                if(obj != null) {
                    obj.put(pathElem[pathElem.length - 1], value);
                }
            } catch (JSONException jse)
            {
                // ignore
            }
        }
    }

    /**
     * Returns every non-empty key of vpnConfigMap. A missing "lastLoginTime" counts as 0, and the
     * order comes from TimedUrlComparator. The list is empty when no configs exist.
     */
    public ArrayList<String> getHistoryUrls()
    {
        ArrayList<String> history = new ArrayList<String>();
        if(vpnConfigMap == null) {
            return history;
        }

        ArrayList<TimedUrl> tmpList = new ArrayList<TimedUrl>(vpnConfigMap.size());

        for(String url : vpnConfigMap.keySet()) {
            if(TextUtils.isEmpty(url)) {
                continue;
            }

            String timeStr = vpnConfigMap.get(url).get("lastLoginTime");
            if(TextUtils.isEmpty(timeStr)) {
                timeStr = "0";
            }

            tmpList.add(new TimedUrl(this, url, Long.parseLong(timeStr)));
        }

        Collections.sort(tmpList, new TimedUrlComparator(this));
        Log.logInfo(TAG, "History urls:" + tmpList.toString());
        for(int i = 0; i < tmpList.size(); i++) {
            history.add(tmpList.get(i).url);
        }
        return history;
    }
    
    /**
     * Recreates the map if clearCache dropped it, so globals can be set again without a new load.
     */
    public void putGlobal(String key, Object value)
    {
        if (this.globalMap == null)
            this.globalMap = new HashMap<String, Object>();
        this.globalMap.put(key, value);
    }
    
    /**
     * A stored null counts as missing and yields defaultValue.
     */
    public Object getGlobal(String key, Object defaultValue)
    {
        Object tagValue = globalMap.get(key);
        if (tagValue != null)
            return tagValue;

        return defaultValue;
    }

    /**
     * Returns null after clearCache instead of touching the dropped map.
     */
    public Object getGlobal(String key) {
        Object value = null;
        if(globalMap == null) {
            Log.logDebug("setting", "globalMap has been cleanup when logged out");
        } else {
            value = globalMap.get(key);
        }
        return value;
    }

    /**
     * Joins "twfid.host" and the current host's "settings.userName" with "_". For example, "h1"
     * and "u1" give "h1_u1". Returns null when either value is missing, and the desktop and
     * transfer methods then do nothing.
     */
    private String getUserKey() {
        String tId = (String) this.lookupSetting("twfid.host");
        if (tId == null) {
            return null;
        }

        String userName = (String) this.lookupSetting("settings.userName");
        if (userName == null) {
            return null;
        }

        return tId + "_" + userName;
    }
    
    /**
     * Gets or creates the userKey and admin levels, then stores dataObj under taskName. A null
     * taskName uses the current time in milliseconds as the key. A new user entry gets "AddTime"
     * for evictOldestDesktopEntry. Changes stay in memory until saveDesktop.
     */
    public void putDesktopInfo(String admin, String taskName, Object dataObj)
    {
        String userKey = getUserKey();
        if (userKey == null || desktopMap == null) {
            return;
        }
        
        synchronized (SettingManager.class)
        {              
            JSONObject host = desktopMap.optJSONObject(userKey);
            if (host == null)
            {
                try
                {
                    if(desktopMap.length() >= MAX_DESKTOP_SIZE) {
                        evictOldestDesktopEntry();
                    }

                    host = new JSONObject();
                    desktopMap.put(userKey, host);
                    host.put("AddTime", (new Date().getTime()));
                } catch (JSONException ex) {
                    return;
                }
            }

            try
            {
                JSONObject task = host.optJSONObject(admin);
                if (task == null) {
                    task = new JSONObject();
                    host.put(admin, task);
                }

                if (taskName == null) {
                    task.put(String.valueOf((new Date().getTime())), dataObj);
                } else {
                    task.put(taskName, dataObj);
                }
            }
            catch (JSONException ex)
            {
                // ignore
            }
        }
    }

    /**
     * Returns the live admin object from desktopMap, so edits to it change the stored tree. It
     * returns a new empty object when the user or admin has no entry.
     */
    public JSONObject getDesktopEntries(String admin) {
        String userKey = getUserKey();
        JSONObject host = desktopMap.optJSONObject(userKey);
        if (host == null)
            return new JSONObject();

        JSONObject task = host.optJSONObject(admin);

        if (task == null) {
            return new JSONObject();
        } else {
            return task;
        }
    }

    /**
     * Returns the first entry, in key iterator order, whose "defaultHost" is true, or null.
     * optBoolean gives false when the flag is absent.
     */
    public JSONObject getDefaultHostInfo(String admin) {
        JSONObject entries = getDesktopEntries(admin);
        if (entries == null || entries.length() < 1) {
            return null;
        }

        Iterator<String> hosts = entries.keys();
        while (hosts.hasNext()) {
            JSONObject obj = entries.optJSONObject(hosts.next());
            Boolean isDefault = obj.optBoolean("defaultHost");
            if (isDefault != null && isDefault.booleanValue()) {
                return obj;
            }
        }

        return null;
    }

    /**
     * Same scan as getDefaultHostInfo, but it returns the entry's key rather than its object.
     */
    public String getDefaultHostName(String admin) {
        JSONObject entries = getDesktopEntries(admin);
        if (entries == null || entries.length() < 1) {
            return null;
        }

        Iterator<String> hostNames = entries.keys();
        while (hostNames.hasNext()) {
            String key = hostNames.next();
            JSONObject obj = entries.optJSONObject(key);
            Boolean isDefault = obj.optBoolean("defaultHost");
            if (isDefault != null && isDefault.booleanValue()) {
                return key;
            }
        }

        return null;
    }

    /**
     * Three outcomes. With no entries and no IP or port range in the resource, a default is built
     * from the resource. With a non-null resource, the entry marked "defaultHost" is copied into
     * the settings, or null is returned if none is marked. Otherwise cs stays null. The "pass"
     * field is decrypted with CommonUtils.decryptString before use.
     */
    public ConnectionSettings getHostConfig(String admin) {
        JSONObject entries = getDesktopEntries(admin);

        ConnectionSettings cs = null;

        Map<String, Object> rc = ResourceManager.getInstance().getRc(admin);
        if ((entries == null || entries.length() < 1)
                && !ResourceVisitor.hasIpOrPortRange(rc)) {
            cs = buildDefaultConnection(admin);
        } else if (rc != null) {
            Iterator<String> hostNames = entries.keys();
            cs = new ConnectionSettings(this);

            while (hostNames.hasNext()) {
                String key = hostNames.next();
                JSONObject obj = entries.optJSONObject(key);
                Boolean isDefault = obj.optBoolean("defaultHost");
                if (isDefault != null && isDefault.booleanValue()) {
                    cs.setUserName(obj.optString("hostName"));
                    cs.setPassword((String) obj.opt("host"));
                    cs.setAuthType(((Integer) obj.opt("port")).intValue());
                    cs.setServerAddress((String) obj.opt("user"));
                    cs.setProxyAddress(CommonUtils.decryptString((String) obj.opt("pass")));
                    cs.setCertPath((String) obj.opt("domain"));
                    cs.setEnabled(obj.optBoolean("autoResolution", true));
                    cs.setMode(obj.optInt("arSize", defaultArSize));

                    Integer rdpWidth = (Integer) obj.opt("width");
                    Integer rdpHeight = (Integer) obj.opt("height");
                    // Without a stored width and height, it falls back to 800 and 600 and forces
                    // auto-resolution on.
                    if (rdpWidth == null || rdpHeight == null) {
                        cs.setTimeout(800);
                        cs.setRetryCount(600);
                        cs.setEnabled(true);
                    } else {
                        cs.setTimeout(rdpWidth.intValue());
                        cs.setRetryCount(rdpHeight.intValue());
                    }
                    cs.setAutoConnect(obj.optBoolean("controlModel"));
                    // Bit depth comes from the current host's "settings.rdpBpp" and defaults to
                    // 16.
                    Integer tmp = (Integer) lookupSetting("settings.rdpBpp");
                    if (tmp == null) {
                        tmp = Integer.valueOf(16);
                    }
                    cs.setPort(tmp.intValue());
                    return cs;
                }
            }
            return null;
        }

        return cs;
    }
    
    /**
     * Deletes one task and saves desktop.json right away, but only when the user and admin entries
     * exist.
     */
    public void removeDesktopEntry(String admin,  String taskName)
    {
        String userKey = getUserKey();
        if (userKey == null || desktopMap == null) {
            return;
        }
        
        JSONObject host = desktopMap.optJSONObject(userKey);
        if (host != null)
        {
            JSONObject task = host.optJSONObject(admin);
            if (task != null)
            {
                task.remove(taskName);
                saveDesktop();
            }
        }
    }

    /**
     * Evicts the user key with the smallest "AddTime". A missing AddTime counts as
     * Double.MIN_VALUE, the smallest positive double, so such entries go first. A non-object entry
     * is removed at once and the scan stops.
     */
    private void evictOldestDesktopEntry() {
        if(desktopMap == null) {
            return;
        }

        Iterator<?> it = desktopMap.keys();
        String oldestEntry = null;
        double oldestTime = Double.MAX_VALUE;
        boolean invalid = false;

        while (it.hasNext()) {
            Object host = it.next();
            String hostStr = host.toString();
            JSONObject desktopEntity = desktopMap.optJSONObject(hostStr);
            if(desktopEntity == null) {
                // 非法的条目直接移除
                desktopMap.remove(hostStr);
                oldestEntry = hostStr;
                invalid = true;
                break;
            }

            double addTime = desktopEntity.optDouble("AddTime", Double.MIN_VALUE);
            if(addTime < oldestTime) {
                oldestEntry = hostStr;
                oldestTime = addTime;
            }
        }

        if(oldestEntry != null && !invalid) {
            desktopMap.remove(oldestEntry);
        }
    }

    private ConnectionSettings buildDefaultConnection(String admin) {
        ConnectionSettings connection = new ConnectionSettings(this);

        Map<String, Object> resource = ResourceManager.getInstance().getRc(admin);
        if (resource == null) {
            return null;
        }

        String userName = (String) resource.get("name");
        String ip = ((Map<String, Object>) ((ArrayList<Object>)resource.get("ips")).get(0)).get("host_from").toString();
        int port = Integer.parseInt(((Map<String, Object>) ((ArrayList<Object>)resource.get("ports")).get(0)).get("port_from").toString());
        connection.setUserName(userName);
        connection.setPassword(ip);
        connection.setAuthType(port);
        connection.setServerAddress("");
        connection.setProxyAddress("");
        connection.setCertPath("");

        Boolean arSwitch = getSettingBoolean("settings.rdpAutoResolution", true);
        int arSize = getSettingInt("settings.rdpARSize", defaultArSize);
        connection.setEnabled(arSwitch.booleanValue());
        connection.setMode(arSize);

        Integer rdpWidth = (Integer) lookupSetting("settings.rdpWidth");
        Integer rdpHeight = (Integer) lookupSetting("settings.rdpHeight");
        // Without stored width and height, the defaults replace both the auto-resolution switch
        // and the arSize read just above.
        if (rdpWidth == null || rdpHeight == null) {
            connection.setTimeout(800);
            connection.setRetryCount(600);
            connection.setEnabled(true);
            connection.setMode(defaultArSize);
        } else {
            connection.setTimeout(rdpWidth.intValue());
            connection.setRetryCount(rdpHeight.intValue());
        }
        connection.setAutoConnect(false);
        Integer tmp = (Integer) lookupSetting("settings.rdpBpp");
        if (tmp == null) {
            tmp = Integer.valueOf(16);
        }
        connection.setPort(tmp.intValue());

        return connection;
    }

    /**
     * Collects the keys to drop first and removes them after the loop, so the desktop tree is not
     * changed while its keys are iterated. Hosts that are not dotted IPv4 are looked up in
     * ResourceManager's DNS map, and unresolved ones are dropped. Hosts that checkAccess reports
     * as not visible are also dropped. Each removal saves desktop.json.
     */
    public void removeInvalidHosts(String admin)
    {
        ArrayList<String> removehostName = new ArrayList<String>();
        Map<String, Object> map = ResourceManager.getInstance().getRc(admin);
        JSONObject entities = getDesktopEntries(admin);
        if (entities == null) {
            return;
        }

        Iterator<String> itKey = entities.keys();
        while (itKey.hasNext()) {
            String key = itKey.next();

            JSONObject host = entities.optJSONObject(key);
            String ip = host.optString("host");
            int port = host.optInt("port");
            if (!ip.matches("^((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)(\\.((25[0-5])|(2[0-4]\\d)|(1\\d\\d)|([1-9]\\d)|\\d)){3}$"))
            {
                // 非IP地址时通过域名映射查找IP
                ip = (String) ResourceManager.getInstance().buildDnsMap().get(ip);
                if (ip == null) {
                    removehostName.add(key);
                    continue;
                }
            }

            if (!ResourceVisitor.checkAccess(map, ip, port).getVisible()) {
                removehostName.add(key);
            }
        }

        for (int i = 0; i < removehostName.size(); i++) {
            this.removeDesktopEntry(admin, (String) removehostName.get(i));
        }
    }
    
    /**
     * Writes settings.json only when the text's hash differs from the last saved or loaded one,
     * and updates settingHash only after the write succeeds.
     */
    public void saveSettings()
    {
        try
        {
            synchronized (SettingManager.class)
            {
                String jsStr = settingMap.toString();
                int hash = jsStr.hashCode();
                if(settingHash == hash) {
                    Log.logInfo(TAG, "SettingMap not changed.");
                    return;
                }

                if(settingMap.length() == 0) {
                    Log.logWarn(TAG, "SettingMap is empty.");
                }

                FileStorage.writeFile(SFApplication.getContext(), "settings.json", jsStr);
                settingHash = hash;
            }
        } catch (Exception e)
        {
            Log.logErrorThrowable(TAG, "Save Settings file fail!", e);
        }
    }
    
    /**
     * Rewrites unconditionally; failures are ignored silently.
     */
    public void saveTwfid()
    {
        try
        {
            synchronized (SettingManager.class)
            {
                FileStorage.writeFile(SFApplication.getContext(), "twfid.json", twfidMap.toString());
            }
        } catch (Exception e) { }
    }

    
    public void saveDesktop()
    {
        try
        {
            synchronized (SettingManager.class)
            {
                FileStorage.writeFile(SFApplication.getContext(), "desktop.json", desktopMap.toString());
            }
        } catch (Exception e) { }
    }

    /**
     * The same string is removed from all three stores, so it only matches where an entry is
     * stored under that exact key. Each file is saved only when something was removed from it.
     */
    public void removeUserData(String vpnUrl) {
        if(removeVpnConfig(vpnUrl) != null) {
            saveVpnConfig();
        }

        if(removeSetting(vpnUrl) != null) {
            saveSettings();
        }

        if(removeLockSetting(vpnUrl) != null) {
            saveLockSettings();
        }
    }

    /**
     * Returns the removed value, or null when the host had no entry.
     */
    private Object removeSetting(String vpnUrl) {
        synchronized (SettingManager.class) {
            return settingMap.remove(vpnUrl);
        }
    }

    private Object removeVpnConfig(String vpnUrl) {
        synchronized (SettingManager.class) {
            return vpnConfigMap.remove(vpnUrl);
        }
    }

    private Object removeLockSetting(String vpnUrl) {
        synchronized (SettingManager.class) {
            return lockMap.remove(vpnUrl);
        }
    }

    /**
     * Counts hosts, not individual settings.
     */
    public int getSettingCount() {
        return this.settingMap.length();
    }
    
    /**
     * Returns the live per-user object, or null when there is no user key or no entry;
     * JSONObject.get throws when the key is missing.
     */
    private JSONObject getTransferMap()
    {
        JSONObject transfer = null;
        String userKey = getUserKey();
        if (userKey == null) {
            return null;
        }

        try
        {
            transfer = (JSONObject) transferMap.get(userKey);
        } catch (JSONException ex) {
            transfer = null;
        }

        return transfer;
    }

    /**
     * Reverses the field mapping in saveTransferInfo key by key, so the two must change together.
     * Absent keys give false, 0 or "" from the opt methods.
     */
    public FileEntry parseTransferInfo(JSONObject esfObj) {
        if(esfObj == null) {
            return null;
        }

        FileEntry esFile = new FileEntry();
        esFile.setFolder(esfObj.optBoolean("isDirectory"));
        esFile.setModifiedTime(esfObj.optLong("modifyTime"));
        esFile.setSize(esfObj.optLong("size"));
        esFile.setName(esfObj.optString("name"));
        esFile.setExtension(esfObj.optString("imageName"));
        esFile.setPath(esfObj.optString("serverPath"));
        FileMetadata trInfo = new FileMetadata();
        trInfo.setLevel(esfObj.optInt("id"));
        trInfo.setIndex(esfObj.optInt("transferType"));
        trInfo.setOffset(esfObj.optLong("createtime"));
        trInfo.setCount(esfObj.optInt("status"));
        trInfo.setTimestamp(esfObj.optLong("compltedSize"));
        trInfo.setHash(esfObj.optString("localPath"));
        trInfo.setOwner(esfObj.optString("cookie"));
        trInfo.setEncrypted(esfObj.optBoolean("isForceCover"));
        trInfo.setRetryLimit(esfObj.optInt("errorNo"));

        esFile.setMetadata(trInfo);

        return esFile;
    }
    
    /**
     * Entries that are not JSON objects are skipped, because parseTransferInfo returns null for
     * them.
     */
    public ArrayList<FileEntry> getTransferList()
    {
        ArrayList<FileEntry> trList = new ArrayList<FileEntry>();
        JSONObject transfer = getTransferMap();

        if (transfer == null) {
            return trList;
        }
        
        Iterator<?> it = transfer.keys();
        synchronized (SettingManager.class) 
        {
            while (it.hasNext())
            {
                JSONObject esfobj = transfer.optJSONObject(it.next().toString());
                FileEntry esFile = parseTransferInfo(esfobj);
                if (esFile != null) {
                    trList.add(esFile);
                }
            }
        }
        
        return trList;
    }

    /**
     * Combines the server path and the metadata hash, which is saved as "localPath". For example,
     * "/docs/a.txt" and "/sdcard/a.txt" give "/docs/a.txt_/sdcard/a.txt". Returns null when the
     * file or its metadata is null.
     */
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.FROYO)
    public String buildTransferKey(FileEntry esFile) {
        String key = null;
        if ((esFile != null) && (esFile.getMetadata() != null)) {
            key = esFile.getPath() + "_" + esFile.getMetadata().getHash();
        }
        return key;
    }

    /**
     * 保存上传下载任务
     */
    public void saveTransferInfo(FileEntry esFile) {
        String userKey = getUserKey();
        if ((userKey == null)) {
            return;
        } else if (esFile == null) {
            Log.logWarn("efs", "setTransferInfo param file is null");
            return;
        }

        Log.logDebug("efs", "setTransferInfo jobid:" + esFile.getMetadata().getLevel() + " file name:" + esFile.getName());

        synchronized (SettingManager.class) {
            String key = buildTransferKey(esFile);
            JSONObject serverPathObj;

            JSONObject localPathObj;
            long mTime;

            try {
                serverPathObj = (JSONObject) transferMap.get(userKey);
            } catch (JSONException ex) {
                serverPathObj = null;
            }
            if (serverPathObj == null) {
                serverPathObj = new JSONObject();
                localPathObj = null;
            } else {
                try {
                    localPathObj = serverPathObj.getJSONObject(key);
                } catch (JSONException ex2) {
                    Log.logWarn("efs", "setTransferInfo get obj failed, key:" + key);
                    localPathObj = null;
                }
            }

            if (localPathObj == null) {
                localPathObj = new JSONObject();
            }

            // A transfer index of 2 stamps the current time as "modifyTime"; any other index keeps
            // the file's own modified time.
            if (esFile.getMetadata().getIndex() == 2) {
                mTime = System.currentTimeMillis();
            } else {
                mTime = esFile.getModifiedTime();
            }

            try {
                localPathObj.put("isDirectory", esFile.isFolder()).put("modifyTime", mTime).put("size", esFile.getSize()).put("name", esFile.getName())
                        .put("imageName", esFile.getExtension()).put("createtime", esFile.getMetadata().getOffset()).put("serverPath", esFile.getPath())
                        .put("id", esFile.getMetadata().getLevel()).put("transferType", esFile.getMetadata().getIndex()).put("compltedSize", esFile.getMetadata().getTimestamp())
                        .put("status", esFile.getMetadata().getCount()).put("localPath", esFile.getMetadata().getHash()).put("cookie", esFile.getMetadata().getOwner())
                        .put("isForceCover", esFile.getMetadata().isEncrypted()).put("errorNo", esFile.getMetadata().getRetryLimit());

                serverPathObj.put(key, localPathObj);
                transferMap.put(userKey, serverPathObj);
            } catch (JSONException ex) {
                Log.logWarnThrowable("efs", "", ex);
            }
        }
        saveTransfers();
    }

    /**
     * Removes the entry from the live per-user object and puts that object back under the user
     * key. It then saves and broadcasts "com.garsadex.efs.change.transfer" when a context is
     * given. It returns early when the entry is not found.
     */
    public void removeTransferInfo(FileEntry esFile, Context context)
    {
        JSONObject transfer = getTransferMap();
        if (transfer == null) {
            return;
        }

        String key = buildTransferKey(esFile);
        JSONObject obj;
        try {
            obj = (JSONObject) transfer.get(key);
        } catch (JSONException ex) {
            Log.logWarn("efs", "removeTransferInfo get obj failed, key:" + key);
            obj = null;
        }

        if (obj == null) {
            Log.logWarn("efs", "removeTransferInfo not find ESFile");
            return;
        }
        
        synchronized (SettingManager.class)
        {
            transfer.remove(key);           
            String userKey = getUserKey();
            try
            {
                transferMap.put(userKey, transfer);
            } catch (JSONException ex) { }
            
        }
        saveTransfers();
        Intent intent = new Intent("com.garsadex.efs.change.transfer");
        if (context != null)
            context.sendBroadcast(intent);
    }

    /**
     * Returns null when there is no user key, no transfers, or no entry for the file's key.
     */
    public FileEntry getTransferInfo(FileEntry file)
    {
        FileEntry esFile = null;
        JSONObject transfer = getTransferMap();
        if (transfer == null) {
            return esFile;
        }
        JSONObject esfobj = null;
        
        try
        {
            esfobj = (JSONObject) transfer.get(buildTransferKey(file));
        } catch (JSONException ex) {
            esfobj = null;
        }

        if (esfobj == null) {
            return esFile;
        }

        esFile = parseTransferInfo(esfobj);
        
        return esFile;
    }
    
    private void saveTransfers()
    {
        try
        {
            synchronized (SettingManager.class)
            {
                FileStorage.writeFile(SFApplication.getContext(), "transfer.json", transferMap.toString());
            }
        } catch (Exception e) { }
    }

    /**
     * Reads from the in-memory globals, so the value does not survive release.
     */
    public boolean isOfflineLogin() {
        return (boolean)getGlobal("offline_login", false);
    }

    public void setOfflineLogin(boolean isOffline) {
        SettingManager.getInstance().putGlobal("offline_login", isOffline);
    }

    public void setOfflineUpload(String url) {
        SettingManager.getInstance().putGlobal("offline_upload", url);
    }

    public String getOfflineUpload() {
        return (String) SettingManager.getInstance().getGlobal("offline_upload", null);
    }

    /**
     * Kept in EMMPrefs rather than in these JSON trees, so clearCache and release leave it
     * untouched.
     */
    public void setMdmRegistered(boolean isMdmRegistered) {
        EMMPrefs.putBoolean(SFApplication.getContext(), "key.mdm.registered", isMdmRegistered);
    }

    public boolean isMdmRegistered() {
        return EMMPrefs.getBoolean2(SFApplication.getContext(), "key.mdm.registered", false);
    }

    /**
     * Encrypts the UTF-8 bytes with the key from KeyProvider, then encodes them as URL-safe Base64
     * without line breaks. decryptLockInfo must use the same flags. Returns null on failure.
     */
    private static String encryptLockInfo(String lockInfo) {
        String key = KeyProvider.getKey(SFApplication.getContext());

        byte[] enc = CipherUtil.encrypt(lockInfo.getBytes(CharsetConstants.UTF8), key);
        if(enc == null) {
            Log.logError(TAG, "encrypt failed");
            return null;
        }

        return Base64.encodeToString(enc, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Returns null on any decode or decrypt failure, which loadUserLock turns into an empty lock
     * map.
     */
    private static String decryptLockInfo(String lockInfo) {
        String lockStr = null;
        try {
            byte [] cipherText = Base64.decode(lockInfo, Base64.URL_SAFE | Base64.NO_WRAP);

            String key = KeyProvider.getKey(SFApplication.getContext());
            byte [] clearText = CipherUtil.decrypt(cipherText, key);

            if(clearText != null) {
                lockStr = new String(clearText, CharsetConstants.UTF8);
            }
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "decrypt failed", e);
        }

        return lockStr;
    }

    /**
     * The settings size is the number of hosts, and the lock size is the number of users in
     * userLockMap.
     */
    private void dumpState() {
        StringBuilder builder = new StringBuilder("Dump:");

        builder.append("SettingMap size:").append(settingMap.length()).append("\n");
        builder.append("LockMap size:").append(userLockMap.size()).append("\n");

        Log.logInfo(TAG, builder.toString());
    }
}
