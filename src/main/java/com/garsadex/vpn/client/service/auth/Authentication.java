/*
 * Base for the client's authentication steps: create maps a numeric type code to a concrete
 * subclass, whose requestAuth sends the request, and authenticate turns the server's reply into
 * resultCode and the other fields the getters expose. Replies are JSON with an "Auth" object; the
 * extended parser also records the current and next auth type, SMS validity, challenge text, MDM
 * fields and root rule, and both parsers end by calling the onAuthParsed hook for subclasses.
 * getLoginBundle and logout use the same global host, read from SettingManager when the object is
 * built. Each object keeps the outcome of its last authenticate call in its fields.
 */
package com.garsadex.vpn.client.service.auth;

import android.os.Bundle;

import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.https.CurlError;
import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.mdm.operation.MdmOperation;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.ConfigParser.JsonParser;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

public abstract class Authentication {

    /**
     * Base URL read once from the "global_host" setting in the constructor; login settings, logout
     * and subclass requests all build their paths on it.
     */
    private String globalHost;
    /**
     * Starts as the type given to the constructor but is replaced by the server's CurAuth value
     * whenever the extended parser finds one.
     */
    private int authType;
    /**
     * Stays -1 until a reply carries a parsable RootRule value.
     */
    private int rootRule;
    /**
     * Result of the last authenticate call: -1 when no reply came, 100 for "pinError", -2 when the
     * reply could not be parsed, otherwise the server's Result; a subclass's onAuthParsed may
     * lower it further.
     */
    int resultCode;
    String resultNote;
    /**
     * Holds CURLE_OK's code until logout fails with a network error, which stores that error's
     * code here.
     */
    protected int errorCode;

    // for sms
    private int nextAuthType;
    /**
     * Set only when a reply has SmsIsStillValid, true for the exact value "1"; otherwise it keeps
     * its previous value.
     */
    private boolean smsStillValid;
    private String challengeMsg;

    /**
     * MDM values copied verbatim from the extended reply; each stays null until a reply contains
     * its key.
     */
    private String mdmEnable;
    private String mdmUniqueId;
    private String mdmUrl;

    /**
     * The host is read here, so a host changed later is not seen by this object.
     */
    public Authentication(int type) {

        this.rootRule = -1;
        this.errorCode = CurlError.CURLE_OK.getCode();

        SettingManager setting = SettingManager.getInstance();
        this.globalHost = (String) setting.getGlobal("global_host");
        this.authType = type;
    }

    /**
     * Returns a new instance for the given type code; 6 and 16 both give ChallengeAuthRequest, and
     * any code not listed gives null, so callers must check the result.
     */
    public static Authentication create(int authType) {
        Authentication authentication;

        switch (authType) {
            case -1:
                authentication = new EmptyAuth();
                break;

            case 0:
                authentication = new CertAuthRequest();
                break;

            case 1:
                authentication = new PasswordAuth();
                break;

            case 2:
                authentication = new SmsAuth();
                break;

            case 5:
                Log.logDebug(TAG, "DKeyAuth");
                authentication = new DKeyAuth();
                break;

            case 6:
                authentication = new ChallengeAuthRequest();
                break;

            case 7:
                authentication = new TokenAuth();
                break;

            case 10:
                authentication = new AuthorizationAuth();
                break;

            case 16:
                authentication = new ChallengeAuthRequest();
                break;

            default:
                authentication = null;
                break;
        }

        return authentication;
    }

    public final String getGlobalHost() {
        return this.globalHost;
    }

    public final int getAuthType() {
        return this.authType;
    }

    public final int getResultCode() {
        return this.resultCode;
    }

    public final String getResultNote() {
        return this.resultNote;
    }

    public final int getNextAuthType() {
        return this.nextAuthType;
    }

    public final boolean isSmsStillValid() {
        return this.smsStillValid;
    }

    public final String getChallengeMsg() {
        return this.challengeMsg;
    }

    public final String getMdmEnable() {
        return this.mdmEnable;
    }

    public final String getMdmUniqueId() {
        return this.mdmUniqueId;
    }

    public final int getRootRule() {
        return rootRule;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    /**
     * Fetches the login settings page with the device id and returns five flags as booleans;
     * returns null when the reply is null or a network exception occurs. Each flag is true only
     * for the exact string "1", with "0" used when the key is missing. The third-party-cert
     * setting is not put in the bundle but passed, with the cert charset, to PKCS12Cert.
     */
    public final Bundle getLoginBundle() {

        Bundle bundle = null;
        Bundle loginBundle = new Bundle();

        String loginAuthPath = globalHost + "/por/login_auth.csp";
        Map<String, String> params = new HashMap<String, String>();
        HttpConnect connect = new HttpConnect();

        String mobileId = DeviceIdManager.getInstance().getAuthorMobileId();
        params.put("mobileid", mobileId);

        try {
            String xmlData = connect.requestString(loginAuthPath, params, "GET", null, 0L);
            if (xmlData == null) {
                return bundle;
            }
            // '&' is replaced by '#' before the data is loaded
            String anotherXmlData = xmlData.replace("&", "#");
            SystemConfiguration configuration = SystemConfiguration.getInstance();
            // Section 2 of the configuration holds these values; the text is saved to prefs only
            // if loading succeeded, but the values below are read either way.
            boolean isValid = configuration.load(2, anotherXmlData);
            if (isValid) {
                PrefsStore.getInstance().setLoginAuth(anotherXmlData);
            }

            // see login_auth.csp which is gained by login auth path
            String separatedValue;

            separatedValue = (String) configuration.getValueOr(2, "enableautologin", "0");
            boolean enableAutoLogin = separatedValue.equals("1");

            separatedValue = (String) configuration.getValueOr(2, "enablesavepwd", "0");
            boolean enableSavePassword = separatedValue.equals("1");

            separatedValue = (String) configuration.getValueOr(2, "RndImg", "0");
            boolean enableRandomImage = separatedValue.equals("1");

            separatedValue = (String) configuration.getValueOr(2, "Anonymous", "0");
            boolean enableAnonymous = separatedValue.equals("1");

            separatedValue = (String) configuration.getValueOr(2, "Deny_normal_user", "0");
            boolean forceAnonymous = separatedValue.equals("1");

            separatedValue = (String) configuration.getValueOr(2, "enablethirdpartycert", "0");
            // Inverted: true means third-party certificates are off, that is, the setting is "0"
            // or missing.
            boolean thirdPartyCertDisabled = separatedValue.equals("0");

            separatedValue = (String) configuration.getValueOr(2, "certcodetype", "UTF-8");
            PKCS12Cert.setCharset(separatedValue, thirdPartyCertDisabled);

            loginBundle.putBoolean("enableautologin", enableAutoLogin);
            loginBundle.putBoolean("enablesavepwd", enableSavePassword);
            loginBundle.putBoolean("RndImg", enableRandomImage);
            loginBundle.putBoolean("Anonymous", enableAnonymous);
            loginBundle.putBoolean("forceAnonymous", forceAnonymous);

            bundle = loginBundle;
        } catch (SFException e) {
            Log.logWarnThrowable(TAG, "Network exception.", e);
            return bundle;
        }

        return bundle;
    }

    /**
     * Sends the subclass request, sets resultCode from the reply and returns it. Example: a reply
     * {"Auth":{"Result":"1","NextAuth":"2"}} gives resultCode 1 and next type 2, which then
     * triggers fetching SMS settings.
     */
    public int authenticate(Bundle extraRequest) {

        String result = requestAuth(globalHost, extraRequest);
        Log.logInfo(TAG, "authenticate result = " + result);

        // -1 marks no reply at all, kept apart from -2 for a reply that could not be read.
        if (result == null) {
            resultCode = -1;
        } else if (result.equals("pinError")) {
            resultCode = 100;
        } else {
            Log.logInfo(TAG, "Auth type:" + this.authType);

            // Type 4 is cast to HardIdAuth and its stage picks the parser: stage 1 uses the short
            // form, stage 2 the extended one, and any other stage parses nothing, leaving
            // resultCode as it was.
            if (this.authType != 4) {
                parseAuthResultExtended(result);
            } else {
                HardIdAuth hardIdAuth = (HardIdAuth) this;
                int hardIdAuthType = hardIdAuth.getStage();

                Log.logInfo(TAG, "HardId auth type:" + hardIdAuthType);

                if (hardIdAuthType == 1) {
                    parseAuthResult(result);
                } else if (hardIdAuthType == 2) {
                    parseAuthResultExtended(result);
                }
            }
        }

        // Checked even when no reply was parsed, so a next type left from an earlier call can
        // still trigger the SMS fetch.
        int nexAuthType = getNextAuthType();
        if ((nexAuthType == 2) || (nexAuthType == 3)) {
            SmsAuth.fetchSmsSettings(this);
        }

        return resultCode;
    }

    /**
     * Posts with no parameters and ignores the reply; only a failure is recorded, in errorCode.
     */
    public final void logout() {

        String logoutPath = globalHost + "/por/logout.csp";

        HttpConnect connect = new HttpConnect();
        try {
            connect.postString(logoutPath, (Map<String, String>) null);
        } catch (SFException e) {
            errorCode = e.getErrorCode();
            Log.logWarnThrowable(TAG, "Network exception.", e);
        }
    }

    /**
     * use in the auth process
     */
    void parseAuthResult(String result) {

        // {"Auth":{
        // "Result":"-1",
        // "Note" : "xxxx"/*optional*/
        // }
        // }
        try {
            Map<String, Object> dataMapA = JsonParser.parse(result);
            if (dataMapA == null) {
                throw new NullAuthResultException();
            }

            @SuppressWarnings("unchecked")
            Map<String, String> dataMapB = (Map<String, String>) dataMapA.get("Auth");
            if (dataMapB == null) {
                throw new NullAuthResultException();
            }

            // Reads only Result and Note; a missing Result reaches parseInt as null and throws
            // NumberFormatException, which, like a missing object, sets resultCode to -2 and
            // leaves resultNote unchanged.
            resultCode = Integer.parseInt(dataMapB.get("Result"));

            if (dataMapB.containsKey("Note")) {
                resultNote = dataMapB.get("Note");
            } else {
                resultNote = "";
            }

            // Reached only after Result parsed, so subclasses never see a reply whose Result was
            // unreadable.
            onAuthParsed(result);

        } catch (NumberFormatException ex) {
            Log.logWarnThrowable(TAG, "Invalid result field.", ex);
            resultCode = -2;
        } catch (NullAuthResultException ex) {
            Log.logWarnThrowable(TAG, "Invalid result field.", ex);
            resultCode = -2;
        }
    }

    /**
     * parses the full auth result including the next auth type and MDM fields
     */
    private void parseAuthResultExtended(String result) {

        // {"Auth":{
        // "Result":"-1",
        // "CurAuth":"3",
        // "NextAuth":"-3",
        // "RootRule":"-1"/*optional*/,
        // "SmsIsStillValid":"1"/*optional*/,
        // "ChallengeMsg":"Enter delay code"/*optional*/,
        // "Note":"xxxx"/*optional*/,
        // "SuportMDM":"1"/*optional*/,
        // "mdmEnable":"1"/*optional*/,
        // "mdmUqid":"xxxxxxxx"/*optional*/,
        // "MdmUrl":"http://xxx"/*optional*/
        // }
        // }
        try {
            // Result and Note are handled as in parseAuthResult; a non-numeric CurAuth, NextAuth
            // or SuportMDM also ends the parse with -2 and leaves the later fields unset, while a
            // bad RootRule is ignored.
            Map<String, Object> dataMapA = JsonParser.parse(result);
            if (dataMapA == null) {
                throw new NullAuthResultException();
            }

            @SuppressWarnings("unchecked")
            Map<String, String> dataMapB = (Map<String, String>) dataMapA.get("Auth");
            if (dataMapB == null) {
                throw new NullAuthResultException();
            }

            resultCode = Integer.parseInt(dataMapB.get("Result"));

            if (dataMapB.containsKey("Note")) {
                resultNote = dataMapB.get("Note");
            } else {
                resultNote = "";
            }

            // parse auth
            if (dataMapB.containsKey("CurAuth")) {
                authType = Integer.parseInt(dataMapB.get("CurAuth"));
            }

            // Reset on each extended parse so a reply without NextAuth means -1 rather than the
            // previous step's value.
            nextAuthType = -1;
            if (dataMapB.containsKey("NextAuth")) {
                nextAuthType = Integer.parseInt(dataMapB.get("NextAuth"));
            }

            if (dataMapB.containsKey("SmsIsStillValid")) {
                smsStillValid = (dataMapB.get("SmsIsStillValid").equals("1"));
            }

            if (dataMapB.containsKey("ChallengeMsg")) {
                challengeMsg = dataMapB.get("ChallengeMsg");
            }

            // The global MDM flag is written on every reply that gets this far: "no" unless
            // SuportMDM is exactly 1.
            if (dataMapB.containsKey("SuportMDM")) {
                int supportMdm = Integer.parseInt(dataMapB.get("SuportMDM"));
                if (1 == supportMdm) {
                    MdmManager.put("supportMDM", "yes");
                } else {
                    MdmManager.put("supportMDM", "no");
                }
            } else {
                MdmManager.put("supportMDM", "no");
            }

            if (dataMapB.containsKey("mdmEnable")) {
                mdmEnable = dataMapB.get("mdmEnable");
            }

            if (dataMapB.containsKey("mdmUqid")) {
                mdmUniqueId = dataMapB.get("mdmUqid");
            }

            if (dataMapB.containsKey("MdmUrl")) {
                mdmUrl = dataMapB.get("MdmUrl");
            }

            // for root detect
            if (dataMapB.containsKey("RootRule")) {
                // A parse error here is dropped and the previous rootRule is kept.
                try {
                    this.rootRule = Integer.parseInt(dataMapB.get("RootRule"));
                } catch (Exception e) {
                }

                Log.logInfo(TAG, "Root operation:" + this.rootRule);
            }

            Log.logInfo(TAG, "CUR_AUTH_TYPE = " + authType + "| NEXT_AUTH_TYPE " + nextAuthType);

            onAuthParsed(result);
        } catch (NumberFormatException ex) {
            Log.logWarnThrowable(TAG, "Invalid result field.", ex);
            resultCode = -2;
        } catch (NullAuthResultException ex) {
            Log.logWarnThrowable(TAG, "Invalid result field.", ex);
            resultCode = -2;
        }
    }

    /**
     * call back for the parseAuthResult{Extended}(String result)
     */
    protected void onAuthParsed(String result) {

    }

    /**
     * Subclasses return the raw reply, null when nothing was received, or "pinError" to make
     * authenticate set 100.
     */
    protected abstract String requestAuth(String host, Bundle extraRequest);

    /**
     * Builds the query suffix subclasses append to their paths; for example mobile id "abc" and
     * version "1.2" give ?type=cs&dev=android-phone&emm=awork&mobileid=abc&ver=1.2, with values
     * inserted as given, without URL encoding.
     */
    protected final String getRequestQuery() {

        String query;
        String format = "?type=cs&dev=android-phone&emm=awork&mobileid=%s&ver=%s";

        DeviceIdManager manager = DeviceIdManager.getInstance();

        String mobileId = manager.getAuthorMobileId();
        String appVersionName = MdmOperation.getAppVersionName();

        query = String.format(format, mobileId, appVersionName);

        return query;
    }

    private static final String TAG = "Authentication";
}
