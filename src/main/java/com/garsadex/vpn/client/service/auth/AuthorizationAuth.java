/*
 * Authentication for type 10 that sends an encrypted plist of device id, rank, user name, device
 * name and a fresh random number. requestAuth posts it as part of the base class login flow, and
 * checkAuthorization posts it to a check path for the periodic timer. Both replies end in
 * parseCheckResult, which verifies the random against AuthorManager's stored challenge and hands
 * the result back through applyResult. Encryption, decryption and the HTTP request all go through
 * AuthNativesManager.
 */
package com.garsadex.vpn.client.service.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.mdm.operation.MdmOperation;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.ConfigParser.JsonParser;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.HashMap;
import java.util.Map;

public final class AuthorizationAuth extends Authentication {

    public AuthorizationAuth() {
        super(10);
    }

    /**
     * Returns the reply as received; the base class parses its JSON, and onAuthParsed decrypts the
     * AuthInfo field. A network exception gives null, which authenticate turns into -1.
     */
    @Override
    protected String requestAuth(String host, Bundle extraRequest) {

        String url = host + "/por/emm_auth.csp" + getRequestQuery();
        Map<String, String> param = new HashMap<String, String>();

        param.put("key_ver", "2");
        String buffer = buildAuthPayload();
        param.put("auth_info", AuthNativesManager.getInstance().nEncryptoData(buffer));

        String cipher = SystemConfiguration.getInstance().getSslCipherSuite();
        String response = null;
        try {
            response = AuthNativesManager.getInstance().nRequetAuthorCheck(url, param, "POST",
                    cipher);
        } catch (Exception e) {
            Log.logWarnThrowable(TAG, "Network exception.", e);
        }

        return response;
    }

    /**
     * Falls back to the stored VPN host when the global host is empty. An empty or null reply
     * gives code -4 without touching AuthorManager; otherwise the decrypted reply goes through
     * parseCheckResult, which also applies it.
     */
    public AuthorizationResult checkAuthorization() {
        String host = getGlobalHost();

        if (TextUtils.isEmpty(host)) {
            PrefsStore store = PrefsStore.getInstance();
            host = store.getVpnHost();
        }
        String url = host + "/por/check_emm.csp" + getRequestQuery();

        Map<String, String> param = new HashMap<String, String>();

        param.put("key_ver", "2");
        String buffer = buildAuthPayload();
        param.put("auth_info", AuthNativesManager.getInstance().nEncryptoData(buffer));

        String cipher = SystemConfiguration.getInstance().getSslCipherSuite();
        String response = null;
        try {
            response = AuthNativesManager.getInstance().nRequetAuthorCheck(url, param, "POST",
                    cipher);
        } catch (Exception e) {
            Log.logWarnThrowable(TAG, "Network exception.", e);
        }

        if (TextUtils.isEmpty(response)) {
            return new AuthorizationResult(-4, -1, -1);
        }

        response = AuthNativesManager.getInstance().nDecryptoData(response);

        return parseCheckResult(response);
    }

    /**
     * Can only lower the result: if AuthInfo is missing, unparsable or decodes to a negative code,
     * resultCode becomes 0 with the check-failed note, while a non-negative code leaves the
     * server's Result. Example: AuthInfo giving ret 1 keeps resultCode, and a random mismatch
     * turning it into -6 sets resultCode to 0.
     */
    @Override
    protected void onAuthParsed(String result) {

        if (!TextUtils.isEmpty(result)) {
            try {
                Map<String, Object> dataMapA = JsonParser.parse(result);
                requireNonNull(dataMapA);

                @SuppressWarnings("unchecked")
                Map<String, String> dataMapB = (Map<String, String>) dataMapA
                        .get("Auth");
                requireNonNull(dataMapB);

                String authInfo = dataMapB.get("AuthInfo");

                result = TextUtils.isEmpty(authInfo) ? "" : AuthNativesManager.getInstance()
                        .nDecryptoData(authInfo);
                AuthorizationResult authResult = parseCheckResult(result);
                if (authResult.code < 0) {
                    resultCode = 0;
                    resultNote = ResourceStrings.getString(R.string.authorization_check_failed);
                }
            } catch (Exception ex) {
                resultCode = 0;
                resultNote = ResourceStrings.getString(R.string.authorization_check_failed);
                Log.logError(TAG, ex.getMessage());
            }
        }
    }

    /**
     * Reads ret, interval, rank and random from the lower-case "auth" object; null JSON gives -4
     * and a missing object -3, both returned without applying. Any missing or non-numeric field
     * gives -3, keeping the interval or rank parsed before it. Every other outcome is verified
     * against the challenge and applied to AuthorManager, which may reschedule the timer.
     */
    private AuthorizationResult parseCheckResult(String result) {
        int respCode;
        int interval = -1;
        int rank = -1;

        try {
            Map<String, Object> dataMapA = JsonParser.parse(result);
            if (dataMapA == null) {
                return new AuthorizationResult(-4, -1, -1);
            }

            @SuppressWarnings("unchecked")
            Map<String, String> dataMapB = (Map<String, String>) dataMapA
                    .get("auth");
            if (dataMapB == null) {
                return new AuthorizationResult(-3, -1, -1);
            }

            respCode = Integer.parseInt(dataMapB.get("ret"));

            interval = Integer.parseInt(dataMapB.get("interval"));

            rank = Integer.parseInt(dataMapB.get("rank"));

            int random = Integer.parseInt(dataMapB.get("random"));

            AuthChallenge chanllenge = new AuthChallenge(random, rank);
            respCode = AuthorManager.getInstance().verifyRandom(chanllenge, respCode);
        } catch (NumberFormatException ex) {
            Log.logError(TAG, ex.getMessage());
            respCode = -3;
        }

        AuthorizationResult resultRank = new AuthorizationResult(respCode, interval, rank);

        AuthorManager.getInstance().applyResult(resultRank);

        return resultRank;
    }

    /**
     * Each call draws a new random and overwrites the shared challenge, so only a reply matching
     * the most recent payload passes verifyRandom. The user name falls back to the configured
     * login name when AuthorManager has none.
     */
    private String buildAuthPayload() {
        String mobileId = DeviceIdManager.getInstance().getAuthorMobileId();
        int jailBreak = AuthorManager.getInstance().getRank();
        String userName = AuthorManager.getInstance().userName;
        String devName = MdmOperation.getDeviceName();
        int random = DeviceIdManager.getInstance().randomInt();

        if (userName == null) {
            SystemConfiguration conf = SystemConfiguration.getInstance();
            userName = conf.getLoginName();
        }

        // remember the challenge so the response can be verified
        AuthorManager.getInstance().challenge.update(random, jailBreak);

        String PLIST_FORMAT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<plist version=\"1.0\">\n" + "<dict>\n" + "<key>mobileid</key>\n"
                + "<string><![CDATA[%s]]></string>\n" + "<key>auth_rank</key>\n"
                + "<integer>%d</integer>\n" + "<key>user_name</key>\n"
                + "<string><![CDATA[%s]]></string>\n" + "<key>dev_name</key>\n"
                + "<string><![CDATA[%s]]></string>\n" + "<key>random</key>\n"
                + "<integer>%d</integer>\n" + "</dict></plist>";

        return String.format(PLIST_FORMAT, mobileId, Integer.valueOf(jailBreak), userName, devName,
                Integer.valueOf(random));
    }

    /**
     * Throws the checked NullAuthResultException, which onAuthParsed's catch turns into resultCode
     * 0.
     */
    private void requireNonNull(Object obj) throws NullAuthResultException {
        if (obj == null) {
            throw new NullAuthResultException();
        }
    }

    private static final String TAG = "AuthorizationAuth";
}
