package com.garsadex.vpn.client.service.auth;

import android.os.Handler;
import android.os.Looper;

import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Silent re-login to the gateway with a ticket code (por/login_ticket.csp) or with the TWFID of an
 * earlier session (por/login_twfid.csp). A request runs on its own thread; its result goes to the
 * registered listeners on the main thread, unless cancel() was called meanwhile.
 *
 * The gateway answers {"Auth":{"Result":code, "Note", "TwfId", "ResTime", "AWorkStdVer",
 * "TicketEnable", "TicketType", "PwdPolicyMask"}}. A ticket login succeeds with Result 0 (failures
 * are the TicketErrorCode values), a TWFID login with Result 1 (failure 0).
 */
public final class AuthManager {
    private static final String TAG = "AuthManager";

    /** Keys of the maps handed to initAuthInfo and startAuth. */
    public static final String KEY_VERSION = "auth.version.key";
    public static final String KEY_TICKET = "auth.ticket.key";
    public static final String KEY_MOBILE_ID = "auth.mobileid.key";
    public static final String KEY_TWFID = "auth.twfid.key";

    static {
        System.loadLibrary("http");
    }

    private static final int TICKET_OK = 0;
    private static final int TICKET_UNKNOWN_ERROR = 4;
    private static final int TWFID_OK = 1;
    private static final int TWFID_FAILED = 0;

    private static final AuthManager INSTANCE = new AuthManager();

    private final List<AuthListener> listeners = new ArrayList<AuthListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> initParams = new HashMap<String, String>();
    private String url;
    /** Incremented by each start and cancel; a result of an older request is dropped. */
    private int generation;

    /**
     * What a successful ticket or TWFID login reports. Integers absent from the answer are -1,
     * except pwdPolicyMask, which is 0.
     */
    public static class AuthResult {
        public String twfid;
        public String time;
        public String aWorkStdVer;
        public int ticketEnable = -1;
        public int ticketType = -1;
        public int pwdPolicyMask;

        @Override
        public String toString() {
            return "AuthResult{twfid=" + (twfid == null ? "null" : "xxxx") + ", time=" + time
                    + ", aWorkStdVer=" + aWorkStdVer + ", ticketEnable=" + ticketEnable
                    + ", ticketType=" + ticketType + ", pwdPolicyMask=" + pwdPolicyMask + "}";
        }
    }

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    /** Sets the gateway URL and the parameters sent with every request. */
    public synchronized void initAuthInfo(String url, Map<String, String> params) {
        this.url = url;
        initParams.clear();
        if (params != null) {
            initParams.putAll(params);
        }
    }

    public synchronized void registerAuthListener(AuthListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterAuthListener(AuthListener listener) {
        listeners.remove(listener);
    }

    /** Drops the result of the running request. */
    public synchronized void cancel() {
        generation++;
    }

    public synchronized void startAuth(final AuthType type, Map<String, String> params) {
        final int current = ++generation;
        final String host = url;
        final Map<String, String> request = new HashMap<String, String>();
        if (params != null) {
            request.putAll(params);
        }
        final String version = initParams.get(KEY_VERSION);
        new Thread(new Runnable() {
            @Override
            public void run() {
                runAuth(current, type, host, version, request);
            }
        }, "AuthManager-" + type.name()).start();
    }

    private void runAuth(int current, AuthType type, String host, String version,
            Map<String, String> params) {
        boolean ticket = (AuthType.AUTH_TYPE_TICKET == type);
        int failCode = ticket ? TICKET_UNKNOWN_ERROR : TWFID_FAILED;
        String path = ticket ? "/por/login_ticket.csp" : "/por/login_twfid.csp";
        String query = "?type=cs&dev=android-phone&ver=" + (version == null ? "" : version);

        Map<String, String> form = new HashMap<String, String>();
        putIfSet(form, "mobileid", params.get(KEY_MOBILE_ID));
        putIfSet(form, "twfid", params.get(KEY_TWFID));
        if (ticket) {
            putIfSet(form, "ticket", params.get(KEY_TICKET));
        }

        String response;
        try {
            response = new HttpConnect().requestString(host + path + query, form, "POST", null, 0L);
        } catch (SFException e) {
            Log.logWarnThrowable(TAG, "Auth request failed.", e);
            notifyFailed(current, type, failCode, e.getMessage());
            return;
        }
        if (response == null) {
            notifyFailed(current, type, failCode, "no response");
            return;
        }

        try {
            JSONObject auth = new JSONObject(response).getJSONObject("Auth");
            int code = auth.optInt("Result", failCode);
            String note = auth.optString("Note", "");
            if (code != (ticket ? TICKET_OK : TWFID_OK)) {
                notifyFailed(current, type, code, note);
                return;
            }
            AuthResult result = new AuthResult();
            result.twfid = auth.optString("TwfId", params.get(KEY_TWFID));
            result.time = auth.has("ResTime") ? auth.optString("ResTime") : null;
            result.aWorkStdVer = auth.has("AWorkStdVer") ? auth.optString("AWorkStdVer") : null;
            result.ticketEnable = auth.optInt("TicketEnable", -1);
            result.ticketType = auth.optInt("TicketType", -1);
            result.pwdPolicyMask = auth.optInt("PwdPolicyMask", 0);
            notifySuccess(current, type, result);
        } catch (JSONException e) {
            Log.logWarnThrowable(TAG, "Invalid auth result.", e);
            notifyFailed(current, type, failCode, "invalid result");
        }
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private void notifySuccess(final int current, final AuthType type, final AuthResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AuthListener listener : listenersOf(current)) {
                    listener.onAuthSuccess(type, result);
                }
            }
        });
    }

    private void notifyFailed(final int current, final AuthType type, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AuthListener listener : listenersOf(current)) {
                    listener.onAuthFailed(type, code, message);
                }
            }
        });
    }

    /** Returns a copy of the listeners, or none when the request was cancelled or replaced. */
    private synchronized List<AuthListener> listenersOf(int current) {
        if (current != generation) {
            return new ArrayList<AuthListener>();
        }
        return new ArrayList<AuthListener>(listeners);
    }

    /** Hands the gateway's certificate flag and digest (login_auth.csp EFlag and Extra) to the HTTP layer. */
    public native void nativeUpdateEFlagAndMessageDigest(String flag, String extra);
}
