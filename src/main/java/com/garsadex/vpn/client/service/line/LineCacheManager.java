/*
 * Persists the outcome of line selection in a private SharedPreferences file as one JSON string
 * holding the target "Host" plus a "WiFi" and a "Mobile" entry, each with Line, Info, Time and
 * Candidate fields. updateCache writes the entry for the network type that was current when
 * selection started. getLines, getCandidates and getCachedUrls read that entry back, and
 * needsReselect decides whether it can be reused instead of selecting again. An entry is reusable
 * only while it is under a day old, was selected for the same host and port, and was recorded on
 * the same network identity. init must supply the Context before any method that reads or writes
 * preferences.
 */
package com.garsadex.vpn.client.service.line;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.logging.AppLog;
import com.garsadex.vpn.client.service.netmonitor.NetworkInfoHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LineCacheManager {

    private static final String TAG = "LineCacheManager";
    /**
     * Single preferences key holding the whole JSON document; every read parses it afresh and
     * every write replaces it.
     */
    private static final String KEY_NETWORK_CACHE_INFO = "key.NETWORK_CACHE_INFO";
    private static final String FILE_NAME = "com.network.prefs";
    /**
     * One day in milliseconds, 86,400,000, the lifetime of a cached entry; the product fits in an
     * int, so it does not overflow before widening to long.
     */
    private static final long TIME_ONE_DAY = 24 * 60 * 60 * 1000;


    private Context mContext;
    /**
     * Until init runs, getNetworkInfo returns null and needsReselect and isLineChanged report that
     * selection is needed.
     */
    private boolean mInitialized = false;

    LineCacheManager() {
    }

    /**
     * Later calls are ignored, so the Context from the first call serves all preference access.
     */
    public void init(Context context) {
        if (!mInitialized) {
            this.mInitialized = true;
            this.mContext = context;
        }
    }

    public static final LineCacheManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 缓存选路结果
     */
    void updateCache(String inputUrl, NetworkTypeInfo networkInfo, LineInfo select) {
        // A call missing the URL, the result or the network info logs and leaves the stored cache
        // untouched.
        if (TextUtils.isEmpty(inputUrl) || select == null || networkInfo == null) {
            AppLog.error(TAG, "select result is error");
            return;
        }

        // Cache entries are scoped to one host:port; when the target changes, the whole
        // preferences file is cleared first so the other network type's entry, which belongs to
        // the old host, is not kept.
        String curHost = getCachedHost();
        String newHost = formatHostPort(inputUrl);
        if (!TextUtils.equals(newHost, curHost)) {
            AppLog.infof(TAG, "VPN host is different. Clear cache.[%s][%s]", newHost, curHost);
            clearCache(mContext);
        }

        // we must insure that cached host is goal host
        // so need reset network info here
        NetworkCacheInfo cache = parseCacheInfo(getCacheInfo());
        // apply() updates the in-memory preferences at once, so after a clear the read above
        // yields empty fields and only the host set here survives; otherwise the other network
        // type's entry is carried over unchanged.
        cache.setHost(newHost);

        // Line stores selectedUrl and ipUrl joined by ';', which getLines later splits back into
        // two parts.
        String newLine = String.format(Locale.getDefault(), "%s;%s", select.selectedUrl,
                select.ipUrl);

        String newTime = String.valueOf(System.currentTimeMillis());

        // Joins candidates with ';' and no trailing separator: {"a","b","c"} becomes "a;b;c", and
        // an empty array gives an empty string, which getCandidates reads back as no candidates.
        StringBuilder candidateBuilder = new StringBuilder();
        int i = 0;
        String[] candidates = select.candidates;
        while (i < candidates.length) {
            if (i < candidates.length - 1) {
                candidateBuilder.append(candidates[i]).append(";");
            } else {
                candidateBuilder.append(candidates[i]);
            }
            i++;
        }
        AppLog.info(TAG, "Candidates:" + Arrays.toString(candidates));
        CacheLineEntry cacheInfoNew = new CacheLineEntry(newLine, networkInfo.info,
                candidateBuilder.toString(), newTime);

        // Type 1 fills the WiFi entry and type 0 the Mobile entry; any other type returns without
        // writing, so nothing beyond a possible clear above reaches storage.
        if (1 == networkInfo.type) {
            cache.setWifi(cacheInfoNew);
        } else if (0 == networkInfo.type) {
            cache.setMobile(cacheInfoNew);
        } else {
            AppLog.error(TAG, "Wrong network type!");
            return;
        }

        AppLog.info(TAG, "Update New cache json:" + toJson(cache));
        //update
        saveCacheInfo(toJson(cache));
    }

    /**
     * get data by cache
     */
    String[] getLines(int type) {
        // Returns the cached {selectedUrl, ipUrl} pair for type 0 (Mobile) or 1 (WiFi). A value
        // that splits into one part or fewer gives an empty array, and a missing entry, empty Line
        // or other type returns the initial empty array, so callers can test length > 1.
        String lines = "";
        String[] preferedLines = {};
        String cacheInfo = getCacheInfo();
        if (type == 0) {
            JSONObject json = JsonUtils.getJsonObject(cacheInfo, "Mobile");
            lines = JsonUtils.getString(json, "Line", "");
            if (!TextUtils.isEmpty(lines)) {
                preferedLines = lines.split(";");
                if (preferedLines.length > 1) {
                    return preferedLines;
                } else {
                    return new String[0];
                }
            }
        } else if (1 == type) {
            JSONObject json = JsonUtils.getJsonObject(cacheInfo, "WiFi");
            lines = JsonUtils.getString(json, "Line", "");
            if (!TextUtils.isEmpty(lines)) {
                preferedLines = lines.split(";");
                if (preferedLines.length <= 1) {
                    return new String[0];
                }
            }
        }
        return preferedLines;
    }

    /**
     * Splits the cached ';'-joined candidate list for type 0 (Mobile) or 1 (WiFi); an absent
     * entry, empty Candidate field or unknown type gives an empty array, never null.
     */
    String[] getCandidates(int type) {
        String candidates = "";
        String[] preferedCandidates = {};
        String cacheInfo = getCacheInfo();
        if (type == 0) {
            JSONObject json = JsonUtils.getJsonObject(cacheInfo, "Mobile");
            candidates = JsonUtils.getString(json, "Candidate", "");
            if (!TextUtils.isEmpty(candidates)) {
                preferedCandidates = candidates.split(";");
                if (preferedCandidates.length > 0) {
                    return preferedCandidates; // have candidates
                } else {
                    return new String[0];
                }
            }
        } else if (1 == type) {
            JSONObject json = JsonUtils.getJsonObject(cacheInfo, "WiFi");
            candidates = JsonUtils.getString(json, "Candidate", "");
            if (!TextUtils.isEmpty(candidates)) {
                preferedCandidates = candidates.split(";");
                if (preferedCandidates.length <= 0) {
                    return new String[0];
                }
            }
        }
        return preferedCandidates;
    }

    /**
     * @return hosts of the cached candidates for the current network type
     * @see LineCacheManager#getCandidates(int)
     */
    public Set<String> getCachedUrls() {
        // Candidate URLs are reduced to bare hosts, so schemes and ports are dropped, duplicates
        // collapse, and a candidate whose host parses as empty is left out.
        String[] candidates = getCandidates(NetworkInfoHelper.getNetworkType(mContext));
        return toUrlSet(candidates);
    }

    /**
     * save network info cache
     */
    private void saveCacheInfo(String json) {
        putPref(mContext, KEY_NETWORK_CACHE_INFO, json);
    }

    /**
     * get cache info json string
     */
    private String getCacheInfo() {
        // An absent key reads as an empty string through getPref's default.
        return getPref(mContext, KEY_NETWORK_CACHE_INFO);
    }

    /**
     * get network info by type
     */
    private String getInfo(int type) {
        // Returns the network identity recorded with the type's entry, or an empty string when
        // there is none or the type is neither 0 nor 1; isLineChanged compares it with the live
        // identity.
        String value = "";
        String cacheInfo = getCacheInfo();
        switch (type) {
            case 0:
                JSONObject json = JsonUtils.getJsonObject(cacheInfo, "Mobile");
                value = JsonUtils.getString(json, "Info", "");
                break;
            case 1:
                json = JsonUtils.getJsonObject(cacheInfo, "WiFi");
                value = JsonUtils.getString(json, "Info", "");
                break;
        }
        return value;
    }

    private String getCachedHost() {
        // The host:port key stored by updateCache, or empty when no cache exists.
        return JsonUtils.getString(getCacheInfo(), "Host", "");
    }

    private Set<String> toUrlSet(String[] url) {
        // A null array yields null rather than an empty set.
        Set<String> set = null;
        if (url == null) {
            set = null;
        } else {
            set = new HashSet<String>();
            for (String s : url) {
                String host = extractHost(s);
                if (!TextUtils.isEmpty(host)) {
                    set.add(host);
                }
            }
        }
        return set;
    }

    /**
     * Check the network cache is valid
     */
    private boolean isCacheValid(int type) {
        // Valid only if the type's entry has a Time under a day old: a Time of T stays valid while
        // now < T + 86,400,000. An empty cache, a missing or non-numeric Time, or a type other
        // than 0 or 1 gives false.
        String value = "";
        boolean flag = false;
        String cacheInfo = getCacheInfo();
        AppLog.info(TAG, "Current Cache Info:" + cacheInfo);
        //cache not exist
        if (TextUtils.isEmpty(cacheInfo)) {
            return flag;
        }
        if (type == 0) {
            JSONObject json = JsonUtils.getJsonObject(cacheInfo, "Mobile");
            value = JsonUtils.getString(json, "Time", "");
        } else if (1 == type) {
            JSONObject json = JsonUtils.getJsonObject(cacheInfo, "WiFi");
            value = JsonUtils.getString(json, "Time", "");
        }

        try {
            flag = !TextUtils.isEmpty(value)
                    && Long.parseLong(value) + TIME_ONE_DAY > System.currentTimeMillis();
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, "check cache valid error, ", e);
        }
        return flag;
    }

    /**
     * get current network info
     *
     * @return null if error
     */
    NetworkTypeInfo getNetworkInfo() {
        if (!mInitialized) {
            return null;
        }

        // Captures the type and its identity together so updateCache later stores the identity the
        // selection actually ran on.
        final int type = NetworkInfoHelper.getNetworkType(mContext);
        final String info = NetworkInfoHelper.getNetworkIdentity(mContext, type);
        return new NetworkTypeInfo(type, info);
    }

    /**
     * @return True if need reselect Line
     */
    boolean needsReselect(String newUrl) {
        // Checks run in order: not initialized or empty URL, then an expired or absent entry for
        // the current type, then a different host:port, and finally a changed network identity;
        // any of them forces a new selection.
        if (!mInitialized) {
            return true;
        }

        if (TextUtils.isEmpty(newUrl)) {
            return true;
        }

        if (!isCacheValid(NetworkInfoHelper.getNetworkType(mContext))) {
            AppLog.warn(TAG, "Cache Line is invalid, need reselect line.");
            return true;
        } else {
            String newHost = formatHostPort(newUrl);
            String curHost = getCachedHost();
            if (!TextUtils.equals(newHost, curHost)) {
                AppLog.warnf(TAG, "VPN host is different, need reselect line.[%s][%s]",
                        newHost, curHost);
                return true;
            }
            return isLineChanged();
        }
    }

    private boolean isLineChanged() {
        if (!mInitialized) {
            return true;
        }

        // A missing recorded identity counts as a change; otherwise the live identity for the same
        // type must equal the cached one exactly.
        int type = NetworkInfoHelper.getNetworkType(mContext);
        String cacheInfo = getInfo(type);
        if (TextUtils.isEmpty(cacheInfo)) {
            AppLog.info(TAG, "Cache is empty");
            return true;
        }

        String curNetworkInfo = NetworkInfoHelper.getNetworkIdentity(mContext, type);
        return !TextUtils.equals(curNetworkInfo, cacheInfo);
    }

    private String formatHostPort(String url) {
        String rtn = "";
        String host = extractHost(url);
        int port = extractPort(url);
        if (port != -1) {
            rtn = String.format(Locale.getDefault(), "%s:%s", host, port);
        } else {
            rtn = host;
        }
        return rtn;
    }
    
    private static int extractPort(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        String fullUrl = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            fullUrl = String.format(Locale.getDefault(), "%s%s", "http://", url);
        }
        int port = -1;
        try {
            URL u = new URL(fullUrl);
            port = u.getPort();

            AppLog.info(TAG, "From select url, port:" + port);
            if (port == -1) {
                // no port in select url, default port is site default port.
                if (url.startsWith("http://")) {
                    port = 80;
                }
                if (url.startsWith("https://")) {
                    port = 443;
                }
            }
        } catch (MalformedURLException e) {
            // A malformed URL leaves port at -1, so formatHostPort falls back to the host alone.
            AppLog.errorWithThrowable(TAG, "Get host from url fail.", e);
        }
        return port;
    }
    
    private static String extractHost(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = String.format(Locale.getDefault(), "%s%s", "http://", url);
        }
        String host = "";
        try {
            URL u = new URL(url);
            host = u.getHost();
        } catch (MalformedURLException e) {
            AppLog.errorWithThrowable(TAG, "Get host from url fail.", e);
        }
        return host;
    }
    
    private static NetworkCacheInfo parseCacheInfo(String json) {
        NetworkCacheInfo cache = new NetworkCacheInfo();

        // Empty stored text gives an empty host and two default entries, so updateCache can set
        // one side and still serialize both.
        if (TextUtils.isEmpty(json)) {
            cache.setHost("").setWifi(new CacheLineEntry()).setMobile(new CacheLineEntry());
        } else {
            // Missing sections or fields read as empty strings, because an absent object comes
            // back as null and the JSONObject overloads map null to the default.
            String goalServer = JsonUtils.getString(json, "Host", "");
            JSONObject tCache = JsonUtils.getJsonObject(json, "WiFi");
            String info = JsonUtils.getString(tCache, "Info", "");
            String line = JsonUtils.getString(tCache, "Line", "");
            String time = JsonUtils.getString(tCache, "Time", "");
            String candidate = JsonUtils.getString(tCache, "Candidate", "");
            CacheLineEntry wifiCache = new CacheLineEntry(line, info, candidate, time);

            tCache = JsonUtils.getJsonObject(json, "Mobile");
            info = JsonUtils.getString(tCache, "Info", "");
            line = JsonUtils.getString(tCache, "Line", "");
            time = JsonUtils.getString(tCache, "Time", "");
            candidate = JsonUtils.getString(tCache, "Candidate", "");
            CacheLineEntry mobileCache = new CacheLineEntry(line, info, candidate, time);

            cache.setHost(goalServer).setWifi(wifiCache).setMobile(mobileCache);
        }
        return cache;
    }
    
    private static String toJson(NetworkCacheInfo info) {
        // Returns null for a null input or on a JSONException; otherwise it writes Host plus both
        // network entries.
        String retValue = null;
        if (info == null) {
            AppLog.error(TAG, "Network Cache info is null!");
        } else {
            JSONObject result = new JSONObject();
            try {
                result.put("Host", info.getHost());

                JSONObject tmpObj = new JSONObject();
                tmpObj.put("Line", info.getWifi().line);
                tmpObj.put("Info", info.getWifi().info);
                tmpObj.put("Time", info.getWifi().time);
                tmpObj.put("Candidate", info.getWifi().candidate);
                result.put("WiFi", tmpObj);

                tmpObj = new JSONObject();
                tmpObj.put("Line", info.getMobile().line);
                tmpObj.put("Info", info.getMobile().info);
                tmpObj.put("Time", info.getMobile().time);
                tmpObj.put("Candidate", info.getMobile().candidate);
                result.put("Mobile", tmpObj);

                retValue = result.toString();
            } catch (JSONException e) {
                AppLog.errorWithThrowable(TAG, "Error:", e);
            }
        }
        return retValue;
    }
    
    private static void putPref(Context ctx, String key, String value) {
        // apply() writes to disk asynchronously but updates the in-memory copy at once, so a
        // following getPref sees the new value.
        SharedPreferences.Editor editor =
                ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static String getPref(Context ctx, String key) {
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Clears every key in the preferences file, not only the cache key, and is static so it works
     * without init.
     */
    public static void clearCache(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
            AppLog.info(TAG, "Clear Select Line Cache.");
        }
    }
}
