/*
 * Runs MDM registration against the gateway host in two phases that share static fields.
 * fetchRegStatus asks the reg-check endpoint for the status and caches the server base URL, result
 * code, uqid, SysPerm and server version. persistRegInfo, checkLicense and register then read
 * those fields, so fetchRegStatus must have succeeded first. register downloads the registration
 * plist, requests a token by posting device info over HTTPS, saves the encrypted plist and config,
 * gives the token to MqttService and broadcasts it. The remaining helpers start or restart
 * MdmService with a work flag.
 */
package com.garsadex.vpn.client.service.mdm.register;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.auth.DeviceIdManager;
import com.garsadex.vpn.client.service.auth.task.AuthTaskManager;
import com.garsadex.vpn.client.service.https.CurlError;
import com.garsadex.vpn.client.service.https.HttpRequest;
import com.garsadex.vpn.client.service.https.SFException;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.mqtt.MqttService;
import com.garsadex.vpn.client.service.mdm.operation.MdmCommandRunner;
import com.garsadex.vpn.client.service.mdm.operation.MdmOperation;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.ConfigParser.JsonParser;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.IoUtils;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistException;
import com.garsadex.vpn.client.service.utils.plist.PlistParser;
import com.garsadex.vpn.client.service.utils.plist.PlistString;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.network.HttpsClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MdmRegistrar {
    /**
     * Scheme, host and port part of the server's RegUrl, with everything from "/por/" onward
     * removed; buildServerUrl prefixes every endpoint path with it.
     */
    private static String serverUrl;
    private static String mdmVersion;
    /**
     * Server Result code, used directly as a RegStatus ordinal; it stays null until fetchRegStatus
     * parses one, and persistRegInfo unboxes it when a uqid is already stored.
     */
    private static Integer result;
    /**
     * uqid handed out by the server; doRegister throws if it is still empty, and persistRegInfo
     * stores it.
     */
    private static String uqId;
    private static String sysPerm;
    /**
     * Set to true by fetchRegStatus when the server version crosses the upgrade threshold; only
     * setNeedUpdate turns it back off.
     */
    private static boolean needUpdate = false;

    public static String getMdmVersion() {
        return mdmVersion;
    }

	// 获取设备是否需要更新
	public static boolean isNeedUpdate() {
		return needUpdate;
	}
	// 设置设备是否需要更新
	public static void setNeedUpdate(boolean flag) {
		MdmRegistrar.needUpdate = flag;
	}
    /**
     * The fixed query already holds a "?", so requestRegStatus appends its own parameters with
     * "&".
     */
    private static String getRegCheckUrl() {
		return (String) SettingManager.getInstance().getGlobal("global_host")
                + "/por/mdm_reg_check.csp?type=cs&dev=android";
    }

    /**
     * Turns a registration result or error code into display text; codes not listed, such as 1 or
     * -2, fall through to the default text.
     */
    public static String describeResult(int code)
    {
        switch (code) {
            case -10:return "MDM注册已关闭";
            case -9:return "未注册";
            case -8:return "服务器不支持MDM";
            case -7:return "不支持匿名用户注册";
            case -6:return "离线登录";
            case -5:return "获取配置文件失败";
            case -4:return "授权检测失败";
            case -3:return "注册失败";
            case -1:return "注册失败，网络异常";
            case 0:return "已注册";
            case 2:return "不需要注册";
            case 3:return "注册成功";
            default:
                break;
        }
        return "未知状态";
    }

    /**
     * Plain string concatenation, so before fetchRegStatus has set serverUrl this yields a path
     * prefixed with "null".
     */
    private static String buildServerUrl(String str) {
        return serverUrl + str;
    }

    /**
     * Posts the device id and TWFID as query parameters to the license endpoint and returns true
     * only when the plist reply has a "license" string equal to "true"; a null reply gives false.
     */
    public static Boolean checkLicense() {
        String buildServerUrl = buildServerUrl("/por/mdm_license.mdm");
        String twfid = (String) SettingManager.getInstance().lookupSetting("twfid.twfid");
        HttpRequest httpRequest= null;
        StringBuilder sb = new StringBuilder(buildServerUrl);
        sb.append("?mobileid=" + MdmManager.getValue("device_id"));
        sb.append("&authid=" + twfid);
        String sb2 = sb.toString();
        try {
			httpRequest = 	HttpRequest.post(sb2).setConnectTimeout(10);
            String result=httpRequest.getResponse();
            if (result == null) {
                return false;
            }
            try {
                PlistDict plistDict = (PlistDict) PlistParser.parse(result.getBytes("UTF-8"));
                // Any exception thrown while parsing the reply or reading the key is logged and
                // turns into false, not an error for the caller.
                return Boolean.valueOf(plistDict.get("license", PlistString.TYPE).toString().equals("true"));
            } catch (Exception e2) {
                Log.logErrorFormat("MDM", "parse license reponse fail. url:%s, result:%s", sb2, result, e2.getCause());
                return false;
            }
        } finally {
        	IoUtils.closeQuietly(httpRequest);
        }
    }

    /**
     * Queries the reg-check endpoint and caches its fields in the static state. Returns null when
     * no reply or MdmReg object comes back or when Result is not an integer, and throws
     * SFException for an integer outside 0..2. For example, Result "1" returns DEV_NEED_REG and
     * "5" throws.
     */
    public static RegStatus fetchRegStatus() throws SFException {
        String value = MdmManager.getValue("uqid");
        // A missing uqid is sent as an empty string, both in the URL and in the TWFID/uqid cookie
        // map.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        Log.logInfo("MDM", "uqid ==============" + value);
        Map hashMap = new HashMap();
        hashMap.put("TWFID", (String) SettingManager.getInstance().lookupSetting("twfid.twfid"));
        hashMap.put("uqid", value);
        Map requestRegStatus = requestRegStatus(hashMap, getRegCheckUrl());
        if (requestRegStatus == null) {
            Log.logWarn("MDM", "Get download xml fail");
            return null;
        }
        // Keeps only the part before "/por/", so a RegUrl of the form host plus "/por/req.csp" is
        // reduced to the host part; a URL without "/por/" is kept whole.
        serverUrl = (String) requestRegStatus.get("RegUrl");
        int indexOf = serverUrl.indexOf("/por/");
        if (indexOf != -1) {
            serverUrl = serverUrl.subSequence(0, indexOf).toString();
        }
        try {
            result = Integer.valueOf(Integer.parseInt((String) requestRegStatus.get("Result")));
            // The allowed range is the RegStatus ordinals, DEV_HAD_REG (0) to NOT_NEED_REG (2), so
            // the values()[result] lookup below cannot go out of bounds.
            if (result.intValue() < RegStatus.DEV_HAD_REG.ordinal() || result.intValue() > RegStatus.NOT_NEED_REG.ordinal()) {
                throw new SFException(CurlError.CURLE_MDM_CFG_PARSE_CONFIG_FAIL.getCode(), String.format(Locale.getDefault(), "Mdm reg check result:%d is error", new Object[]{result}));
            }
        } catch (NumberFormatException e) {
            Log.logErrorFormat("MDM", "parse result:%d fail", new Object[]{result, e});
            return null;
        }
        // These fields are assigned only after a valid result, so an early return leaves the
        // values from an earlier call in place.
        uqId = (String) requestRegStatus.get("UqId");
        sysPerm = (String) requestRegStatus.get("SysPerm");
        mdmVersion = (String) requestRegStatus.get("Version");
        String nativeVersion = (String) MdmManager.getValue("version");
        Log.logWarnFormat("MDM", "Native version:%s, mdmVersion:%s", nativeVersion , mdmVersion);

        // An upgrade is only considered for a device that is already registered or does not need
        // registration; nothing here clears an earlier true flag.
        if (RegStatus.DEV_HAD_REG.ordinal() == result.intValue() || RegStatus.NOT_NEED_REG.ordinal() == result.intValue()) {
            if (isUpgradeRequired(nativeVersion, mdmVersion))
            {
                Log.logInfo("MDM", "Need update native mdm cfg.");
                MdmRegistrar.setNeedUpdate(true);
            }
        }
        return RegStatus.values()[result.intValue()];
    }

    /**
     * Drops the first character of each version and compares the rest with "7.6.1" via
     * CommonUtils.compareVersionStrings. For example, "V7.5.0" locally and "V7.6.2" on the server
     * are compared as "7.5.0" and "7.6.2", which gives true when the local one is below "7.6.1"
     * and the server one is not.
     */
    private static boolean isUpgradeRequired(String nativeVersion, String mdmVersion) {
        try {
            nativeVersion = nativeVersion.substring(1);
            mdmVersion = mdmVersion.substring(1);
            int ret0;
            ret0 = CommonUtils.compareVersionStrings(nativeVersion, "7.6.1");
            int ret1;
            ret1 = CommonUtils.compareVersionStrings(mdmVersion, "7.6.1");
            // Only the case of local below and server at or above "7.6.1" needs an upgrade; a null
            // or empty version throws inside the try and ends as false.
            if (ret0 < 0 && ret1 >= 0) {
                return true;
            }
        } catch (Exception e) {
            // DO NOT Handle this. Skip upgrade.
        }
        return false;
    }

    /**
     * Needs the exact lowercase value "yes"; a missing value gives false.
     */
    public static  boolean isMdmSupported() {
        return "yes".equals(MdmManager.getValue("supportMDM"));
    }

    /**
     * Stores uqid and version unless a uqid is already saved and the server answered NOT_NEED_REG,
     * which keeps the existing registration. The server URL is always stored, and SysPerm goes
     * through putNonNull.
     */
    public static void persistRegInfo() {
        if (TextUtils.isEmpty((String) MdmManager.getValue("uqid")) || RegStatus.NOT_NEED_REG.ordinal() != result.intValue()) {
            MdmManager.put("uqid", uqId);
            MdmManager.putNonNull("version", mdmVersion);
        } else {
            Log.logInfo("MDM", "Request with uqid and register not required ");
        }
        MdmManager.put("mdm_server_register", serverUrl);
        MdmManager.putNonNull("SysPerm", sysPerm);
    }

    /**
     * Registers step by step and stops at the first failure. It makes sure a device id and an IMEI
     * are stored, downloads and parses the registration plist, and finds a check-in URL. It then
     * gets a token, saves the encrypted plist and the config, and hands the token on. Returns
     * false or throws SFException at the step that fails.
     */
    private static boolean doRegister(Context mContext) throws SFException {
        Map hashMap = new HashMap();
        String twfid = (String) SettingManager.getInstance().lookupSetting("twfid.twfid");
        hashMap.put("TWFID", twfid);
        // The token request sends an empty uqid cookie whatever uqid the device holds.
        hashMap.put("uqid", "");


        // A device id is generated only once and reused on later registrations; without one,
        // registration stops with an SFException.
        if (TextUtils.isEmpty((String) MdmManager.getValue("device_id"))) {
            String deviceId = DeviceIdManager.getInstance().getEmmMobileId();
            if (deviceId == null || deviceId.length() <= 0) {
                throw new SFException(CurlError.CURLE_MDM_CFG_GET_MOBILEID_FAIL.getCode(), "Get device id fail.");
            }
            MdmManager.put("device_id", deviceId);
        }
        DeviceIdManager.getInstance();
        String imei = DeviceIdManager.getImei();
        // A missing IMEI is stored as "unknown" so the key always has a value.
        if (imei == null || imei.length() <= 0) {
            imei = "unknown";
        }
        MdmManager.put("imei", imei);
        String regUrl = buildServerUrl("/por/req_mdm_conf.mdm");
        Log.logInfo("MDM", "Reg url:" + regUrl);

        // This check comes after the device id and IMEI writes, so those stay stored even when it
        // throws.
        if (TextUtils.isEmpty(uqId)) {
            throw new SFException(CurlError.CURLE_MDM_CFG_UQID_NULL.getCode(), "Uqid is null.");
        }

        String xmlPlist = downloadRegPlist(regUrl, twfid);
        if (xmlPlist == null) {
            Log.logError("MDM", "get register plist fail");
            return false;
        }
        // The plist text is stored before parsing, since parseRegisterPlist takes no argument.
        MdmManager.put("mdm_register_plist_file_string", xmlPlist);
        if (!MdmManager.parseRegisterPlist()) {
            Log.logError("MDM", "parse plist file failed. url:" + serverUrl);
            return false;
        }
        // Falls back to the server URL from the plist when no check-in URL is set; if both are
        // missing, the MDM files are deleted before throwing.
        String checkIn_url = MdmManager.getCheckInUrl();
        if (checkIn_url == null) {
            checkIn_url = MdmManager.getServerUrl();
        }
        if (checkIn_url == null) {
            MdmManager.deleteFiles();
            throw new SFException(CurlError.CURLE_MDM_GET_CHECKIN_URL_FAIL.getCode(), "Get checkin url fail");
        }
        Log.logDebug("MDM", "mdm checkin url *** :" + checkIn_url);
        // The token request posts this device's info plist to the check-in URL.
        String requestToken = requestToken(mContext,checkIn_url, hashMap);
        if (TextUtils.isEmpty(requestToken)) {
            throw new SFException(CurlError.CURLE_MDM_GET_TOKEN_FAIL.getCode(), "Token is empty.");
        }
        Log.logDebug("MDM" , "get token ******");

        // The encrypted plist is written only after a token has been received, so a failed token
        // request leaves no saved plist file.
        if (!MdmManager.writeEncrypted((String) MdmManager.getValue("mdm_register_plist_file_path"), xmlPlist)) {
            Log.logError("MDM", "save mdm plist fail");
            return false;
        }
        try {
            URL url = new URL(checkIn_url);
            // Saves only the origin of the check-in URL; for an https URL without an explicit
            // port, getPort() returns -1 and the default 443 is used.
            if (!MdmManager.saveConfig(String.format(Locale.US, "%s://%s:%d", url.getProtocol(), url.getHost(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort()), mdmVersion, uqId, requestToken)) {
                Log.logError("MDM", "save mdm config fail");
                return false;
            }
            // The token doubles as the MQTT password, and the broadcast below carries it under the
            // same "password" extra.
            MqttService.getInstance().setValueForKey("password",requestToken);

            Log.logInfo("MDM", "Mdm registered. Token updated.");
            // setPackage restricts the token broadcast to receivers in this app's own package.
            final Intent t_twfid = new Intent("com.garsadex.action.ACTION_UPDATE_TOKEN");
            t_twfid.setPackage(mContext.getPackageName());
            t_twfid.putExtra("password",requestToken);
            mContext.sendBroadcast(t_twfid);
            return true;
        } catch (MalformedURLException e) {
            Log.logErrorThrowable("MDM", "save mdm config exception", e);
            return false;
        }
    }

    /**
     * Sends a GET with the device id, uqid and auth mobile id added to the URL and the given map
     * as cookies, then returns the "MdmReg" object from the JSON reply. Returns null if the reply
     * or that object is missing, or if the JSON cannot be parsed.
     */
    private static Map<String, String> requestRegStatus(Map<String, String> map, String url) {
        HashMap hashMap = null;
        String response = null;
        HttpRequest httpRequest=null;
        try {
            //获取Authmobile
            String authMobileId= DeviceIdManager.getInstance().getAuthorMobileId();
            // The URL is built with the default locale, so the %s values are added unchanged.
            String regUrl=String.format(Locale.getDefault(), "%s&mobileid=%s&uqid=%s&auth_mobileid=%s", new Object[]{url, MdmManager.getValue("device_id"), map.get("uqid"),authMobileId});
            httpRequest=HttpRequest.get(regUrl).setConnectTimeout(10).setCookies(map).setKeepAlive(true);
             response=httpRequest.getResponse();
        } finally {
            IoUtils.closeQuietly(httpRequest);
        }
        if (response == null) {
            return null;
        }
        Log.logDebug("MDM", "get mdm register status info ******:" + response);
        // The cast below needs MdmReg to be a HashMap; any other type throws ClassCastException.
        Map parsed = JsonParser.parse(response);
        if (parsed != null) {
            hashMap = (HashMap) parsed.get("MdmReg");
            if (hashMap == null) {
                return null;
            }
        }
        return hashMap;
    }

    /**
     * Downloads the registration plist as raw text for this device id and authid; a null reply
     * also deletes the stored MDM files.
     */
    private static String downloadRegPlist(String str, String twfid) {
        HttpRequest httpRequest = null;
        String response = null;
        try {
            StringBuilder sb = new StringBuilder(str);
            sb.append("?mobileid=" + MdmManager.getValue("device_id"));
            sb.append("&type=android");
            sb.append("&authid=" + twfid);
            httpRequest = HttpRequest.get(sb.toString()).setConnectTimeout(10);
            response = httpRequest.getResponse();
            if (response == null) {
                MdmManager.deleteFiles();
                return null;
            }
        } finally {
        	IoUtils.closeQuietly(httpRequest);
        }
        return response;
    }

    /**
     * Posts the device-info plist over HttpsClient with MdmManager's SSL context and returns the
     * "token" value of the reply. A thrown exception is only logged, which leaves tokenPlist null
     * so the method returns null. Any "password" in the reply is encoded and saved as the
     * lock-phone password.
     */
    private static String requestToken(Context mContext, String str, Map<String, String> map) {
        String buildCommandPlist = buildCommandPlist();
        if (buildCommandPlist == null) {
            return null;
        }
        String tokenPlist = null;
        try {
            HttpsClient httpsClient = new HttpsClient();
            tokenPlist = httpsClient.post(str, map, buildCommandPlist, "UTF-8", MdmManager.createSslContext());
            if (tokenPlist == null) {
                Log.logError("MDM", "Token plist is null");
                MdmManager.deleteFiles();
                return null;
            }
        } catch (Exception e) {
            Log.logErrorThrowable("MDM", "Report device info fail. ",e);
        }
        // parsePlistValue returns null for a null reply, so a failed request ends here as a null
        // token.
        String token = parsePlistValue(tokenPlist, "token");
        if (token == null) {
            return null;
        }
        String offlinePassword = parsePlistValue(tokenPlist, "password");
        if (offlinePassword != null) {
            Log.logInfo("MDM", "save the first offline password!");
            EMMPrefs.putString(mContext, "key.String.LOCK_PHONE_PASSWORD", MdmCommandRunner.encodePassword(offlinePassword));
        }
        return token;
    }

    /**
     * Parses the text as a plist dict and returns the string form of the value under the given
     * key. Every exception is printed and turns into null.
     */
    private static String parsePlistValue(String str, String key) {
        if ((str == null)) {
            return null;
        }
        try {
            // getBytes() with no argument uses the platform default charset, unlike checkLicense,
            // which asks for UTF-8.
            PlistDict plistDict = (PlistDict) PlistParser.parse(str.getBytes());
            return plistDict.get(key,new ConfigItem[0]).toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (PlistException e) {
            e.printStackTrace();
            return null;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        } catch (SAXException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Device info from MdmOperation.getDeviceInfo with CommandUUID set to "0", serialized as XML
     * for the token request.
     */
    private static String buildCommandPlist() {

        PlistDict plistDict = MdmOperation.getDeviceInfo(null);
        plistDict.put("CommandUUID", "0");
        return plistDict.toXml();
    }

    /**
     * Public entry point for doRegister; uqId and serverUrl must have been filled in by
     * fetchRegStatus.
     */
    public static boolean register(Context context) throws SFException {
        return doRegister(context);
    }

    /**
     * The START_WORK extra tells MdmService to begin its work.
     */
    public static void startMdmService(Context context) {
        Log.logInfo("MDM", "start mdm service ***********************");
        Intent intent = new Intent(context, MdmService.class);
        intent.putExtra("com.garsadex.vpn.client.service.START_WORK", true);
        context.startService(intent);
    }

    /**
     * Nothing in this method clears the busy flag it sets.
     */
    public static void restartMdmService(Context context) {
        Log.logInfo("MDM", "restart mdm service ***********************");
        // Authentication is marked busy before the restart intent is sent.
        AuthTaskManager.getInstance().setBusy(true);
        Intent intent = new Intent(context, MdmService.class);
        intent.putExtra("com.garsadex.vpn.client.service.RESTART_WORK", true);
        context.startService(intent);
    }
}
