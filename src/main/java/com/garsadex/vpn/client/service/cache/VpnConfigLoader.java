/*
 * Fetches the VPN configuration and resource list from the server named by the global_host
 * setting, or, when asked for native data, from PrefsStore first. The load methods pass through
 * requestWithParams and requestWithMethod into sendRequest, which joins host and path, adds the
 * SSL cipher suite from SystemConfiguration and fetches text or bytes with HttpConnect. Non-native
 * loads keep their last answer, null included, in fields the cached getters return.
 */
package com.garsadex.vpn.client.service.cache;

import android.text.TextUtils;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

public class VpnConfigLoader {
    /**
     * The lock in getInstance keeps concurrent first calls from building two instances.
     */
    private static VpnConfigLoader instance;
    /**
     * Last result of a non-native loadConfig; null until one runs, or after a request that got no
     * answer.
     */
    private Object configCache = null;
    private Object rcListCache = null;

    public static synchronized VpnConfigLoader getInstance() {
        if (instance == null) {
            instance = new VpnConfigLoader();
        }

        return instance;

    }

    /**
     * A null global makes sendRequest return null without sending anything.
     */
    private String getGlobalHost() {
        return (String) SettingManager.getInstance().getGlobal("global_host");
    }

    public Object getConfig() {
        return loadConfig(false);
    }

    /**
     * With isNative true the stored config is used unless empty, in which case the server is
     * asked, and configCache is left untouched; otherwise the server is always asked and its
     * answer replaces configCache.
     */
    public Object loadConfig(boolean isNative) {
        Object result = null;
        if (isNative) {
            Log.logError("DataManager", "Get native config");
            result = PrefsStore.getInstance().getVpnConfig();
            // The stored value must be a String or null here; TextUtils.isEmpty treats both null
            // and "" as empty.
            if (TextUtils.isEmpty((String) result)) {
                Log.logError("DataManager", "VPN Conf is empty, connect server...");
                Log.logInfo("DataManager", ResourceStrings.getString(R.string.opt_auth_request_vpn_config));
                result = requestWithParams("/por/conf.csp?type=cs", new HashMap<String, String>());
            }
        } else {
            Log.logInfo("DataManager", ResourceStrings.getString(R.string.opt_auth_request_vpn_config));
            configCache = requestWithParams("/por/conf.csp?type=cs", new HashMap<String, String>());
            result = configCache;
        }

        return result;
    }

    public Object getCachedConfig() {
        return configCache;
    }

    public Object getCachedRcList() {
        return rcListCache;
    }

    public Object getRcList() {
        return loadRcList(false);
    }

    /**
     * Same two paths as loadConfig, applied to the resource list and rcListCache.
     */
    public Object loadRcList(boolean isNative) {
        Object result = null;
        if (isNative) {
            Log.logError("DataManager", "Get native RcList");
            result = PrefsStore.getInstance().getVpnRcList();
            if (TextUtils.isEmpty((String) result)) {
                Log.logError("DataManager", "RcList is empty, connect server...");
                Log.logInfo("DataManager", ResourceStrings.getString(R.string.opt_auth_request_rclist));
                result = requestWithParams("/por/rclist.csp?type=cs", new HashMap<String, String>());
            }
        } else {
            Log.logInfo("DataManager", ResourceStrings.getString(R.string.opt_auth_request_rclist));
            rcListCache = requestWithParams("/por/rclist.csp?type=cs", new HashMap<String, String>());
            result = rcListCache;
        }

        return result;
    }

    /**
     * GET with no parameters, sent as type 2, so the answer is raw bytes rather than text.
     */
    public Object requestPath(String path) {
        return sendRequest(path, new HashMap<String, String>(), "GET", 2);
    }

    public Object requestWithParams(String path, Map<String, String> params) {
        return requestWithMethod(path, params, "GET");
    }

    public Object requestWithMethod(String path, Map<String, String> params, String method) {
        return sendRequest(path, params, method, 1);
    }

    /**
     * Returns null when the host is null or the request throws SFException; type 1 selects a text
     * request, any other value a byte request.
     */
    public Object sendRequest(String path, Map<String, String> params, String method, int type) {
        String host = getGlobalHost();
        Object result = host;
        if (result != null) {
            // strip a trailing slash so the path can be appended directly
            if (host.lastIndexOf("/") == host.length() - 1) {
                host = host.substring(0, host.length() - 1);
                result = host;
            }
            // For example host "h/" and path "/por/rclist.csp?type=cs" give
            // "h/por/rclist.csp?type=cs" once the trailing slash is stripped.
            String url = host + path;
            SystemConfiguration config = SystemConfiguration.getInstance();
            String cipher = config.getSslCipherSuite();
            try {
                if (type == 1) {
                    // method must not be null. It is upper-cased, so "get" and "GET" send the same
                    // request. Type 1 answers text (config, lists), type 2 raw bytes (files).
                    result = new HttpConnect().requestStringWithURL(url, params, method.toUpperCase(), cipher);
                } else {
                    result = new HttpConnect().requestBytes(url, params, method.toUpperCase(), cipher);
                }
            } catch (SFException e) {
                // The failure is only logged; callers see null, and a non-native load stores that
                // null in its cache field.
                Log.logInfoThrowable("DataManager", "Request config fail. ", e);
                result = null;
            }
        }

        return result;
    }
}
