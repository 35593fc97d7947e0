/*
 * Holds the VPN client's parsed server configuration as a process-wide singleton and answers typed
 * questions about it. init reads three cached XML documents from PrefsStore and hands each to
 * load, which keeps the matching module entry, the Auth section or the Conf section as a nested
 * map. Loading Conf also pulls ticket settings out of its EMM element, rebuilds the watermark
 * style and passes certificate-expiry data to SettingManager. The encrypted ticket file is read
 * last, so its ticket values replace those taken from Conf. The getters then read these maps
 * through getValue, which walks the Conf map by dot-separated paths, and turn strings, bit masks
 * and version strings into booleans, numbers and option objects.
 */
package com.garsadex.vpn.client.service.setting;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.model.svpn.LoginState;
import com.garsadex.vpn.client.service.auth.AuthManager;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.utils.CharsetConstants;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.ConfigParser;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.SrapOptions;
import com.garsadex.vpn.rdp.util.codec.HexUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SystemConfiguration {
    /**
     * Replaced as a whole by a successful load(2, ...) rather than merged; it starts empty, so
     * lookups before init return null instead of failing.
     */
    private HashMap<String, Object> authInfo = new HashMap<>(); // VPN认证信息
    /**
     * Replaced as a whole by a successful load(3, ...); getValue walks it with dot-separated keys
     * because its values can be nested maps or lists.
     */
    private HashMap<String, Object> confInfo = new HashMap<>(); // VPN配置信息
    /**
     * Holds the one Module entry whose ModuleName matched in load; its Version value drives every
     * version check below.
     */
    private HashMap<String, Object> moduleInfo = new HashMap<>(); // VPN模块信息

    /**
     * Cached result of getDeviceType; 0 means not yet computed, and once set it is not recomputed
     * when Auth is reloaded.
     */
    private int deviceType;

    /**
     * Makes init do its loading only once per instance; release discards the instance, so a later
     * getInstance starts unloaded.
     */
    private boolean initialized = false;

    /**
     * Ticket login settings under the keys TicketEnable, TicketLoginType and TicketLoginCode,
     * filled from the Conf EMM element, from the encrypted ticket file or through putTicketValue,
     * and written back by saveTicket.
     */
    private Map<String, String> ticketInfo = new HashMap<>();

    /**
     * Maps a version string to its numeric code so getVersionNumber converts each string once; it
     * is created only by init, so the version checks need init to have run.
     */
    private HashMap<String, Integer> versionCache;

    public static boolean enabled = true;

    /**
     * Compared with config strings by isPubUser, getSessionKeepTime and isRappReuse; falseValue
     * below is used by getSessionKeepTime.
     */
    public static String trueValue = "1";

    public static String falseValue = "0";

    public static String zeroValue = "0";

    public static String oneValue = "1";

    public static String twoValue = "2";

    /**
     * Null until a Conf carrying EMM WaterMarkEnable is loaded; a default-constructed style when
     * watermarking is switched off.
     */
    private TextOverlayStyle watermark;

    /**
     * Forwards the Auth section's EFlag and Extra to the native side of AuthManager; called after
     * each Auth load and does nothing unless both are present.
     */
    private void updateEFlag() {
        if (authInfo != null) {
            String flag = (String) authInfo.get("EFlag");
            String extra = (String) authInfo.get("Extra");
            if (flag != null && extra != null) {
                Log.logInfo("SystemConfiguration", "update flag and extra.");
                AuthManager.getInstance().nativeUpdateEFlagAndMessageDigest(
                        flag, extra);
            }
        }
    }

    private static SystemConfiguration instance = null;

    private SystemConfiguration() {
    }

    public void init() {
        // Loads the cached module, auth and conf XML in that order; a failed step is only logged
        // and leaves that map as it was, and the instance is still marked initialized.
        if (initialized == true) {
            return;
        }

        PrefsStore pics = PrefsStore.getInstance();
        String xml;
        xml = (String) pics.getPhoneModule();
        // 5: Android aWorkStd module, 4: Android aWork module
        int type = EMMUtils.isByodVersion() ? 5 : 4;
        if (!load(type, xml)) {
            Log.logInfo("SystemConfiguration", "init phone module fail");
        }
        xml = (String) pics.getLoginAuth();
        if (!load(2, xml)) {
            Log.logInfo("SystemConfiguration", "init login auth fail");
        }
        xml = (String) pics.getVpnConfig();
        if (!load(3, xml)) {
            Log.logInfo("SystemConfiguration", "init conf fail");
        }
        // Runs after the Conf load, so ticket values stored in the file overwrite those
        // applyTicketInfo has just copied from Conf.
        loadTicketFile();
        versionCache = new HashMap<>();

        initialized = true;
    }

    /**
     * Restores ticket settings saved by saveTicket: the file is decrypted through MdmManager and
     * parsed into a map, and all three values must be non-empty, otherwise ticketInfo is left
     * untouched. Unlike applyTicketInfo, the values are stored without trimming.
     */
    private void loadTicketFile() {
        File file = new File(getTicketFilePath());
        if (!file.exists()) {
            Log.logWarn("SystemConfiguration", "Ticket info is not exist");
            return;
        }
        String content = MdmManager.readDecrypted(getTicketFilePath());
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Map<String, Object> info = ConfigParser.parse(content);
        if (info == null) {
            Log.logError("SystemConfiguration", "Parse ticket info fail");
            return;
        }
        Object emmObject = info.get("TicketAuthInfo");
        // Expects the root element TicketAuthInfo, which is the shape saveTicket writes.
        if (!(emmObject instanceof Map<?, ?>)) {
            return;
        }
        String ticketEnable = (String) ((Map<?, ?>) emmObject).get("TicketEnable");
        String loginType = (String) ((Map<?, ?>) emmObject).get("TicketLoginType");
        String loginCode = (String) ((Map<?, ?>) emmObject).get("TicketLoginCode");
        if (TextUtils.isEmpty(loginType) || TextUtils.isEmpty(loginCode)) {
            return;
        }
        if (TextUtils.isEmpty(ticketEnable)) {
            return;
        }
        ticketInfo.put("TicketEnable", ticketEnable);
        ticketInfo.put("TicketLoginType", loginType);
        ticketInfo.put("TicketLoginCode", loginCode);
        // Lets TicketAuthManager pick up the ticket values just stored.
        TicketAuthManager.getInstance().updateLocalConfig();
    }

    /**
     * Lazily creates the single instance; the synchronized modifier keeps two threads from
     * creating two copies. The instance holds no configuration until init is called.
     */
    public synchronized static SystemConfiguration getInstance() {
        if (instance == null) {
            instance = new SystemConfiguration();
        }
        return instance;
    }

    private void onRelease() {

    }

    /**
     * Drops the singleton, so any later getInstance returns a new, empty instance that needs init
     * again.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.onRelease();
        }
        instance = null;
    }

    /**
     * Returns the Module entry under Modules whose ModuleName equals name, or null for empty
     * input, no match, or a document whose shape breaks a cast or lookup, which the catch turns
     * into null.
     */
    private HashMap<String, Object> parseModule(String xml, String name) {
        HashMap<String, Object> r = null;
        if (TextUtils.isEmpty(xml)) {
            Log.logError("SystemConfiguration", "PhoneModule.xml is empty");
            return r;
        }
        try {
            Map<String, Object> xmlMap = ConfigParser.parse(xml);
            // A document without Modules, or with an unexpected type here, throws and is handled
            // by the catch below.
            HashMap<String, Object> modules = (HashMap<String, Object>) xmlMap.get("Modules");
            Object moduleObj = modules.get("Module");
            ArrayList<HashMap<String, Object>> array = new ArrayList<HashMap<String, Object>>();
            // A single <Module> is parsed as a map, repeated ones as a list.
            if (moduleObj instanceof HashMap) {
                array.add((HashMap<String, Object>) moduleObj);
            } else {
                array = (ArrayList<HashMap<String, Object>>) moduleObj;
            }
            Iterator<HashMap<String, Object>> iter = array.iterator();

            while (iter.hasNext()) {
                r = iter.next();
                // With several entries of the same name the first one wins.
                if (TextUtils.equals((String) r.get("ModuleName"), name)) {
                    return r;
                }
            }
            Log.logErrorFormat("SystemConfiguration", "module %s not found", name);
            r = null;
        } catch (Exception e) {
            Log.logErrorThrowable("SystemConfiguration", "parse PhoneModule.xml fail", e);
            r = null;
        }
        return r;
    }

    private HashMap<String, Object> findAworkModule(String xml) {
        return parseModule(xml, "Android aWork");
    }

    private HashMap<String, Object> findAworkStdModule(String xml) {
        return parseModule(xml, "Android aWorkStd");
    }

    private HashMap<String, Object> findPhoneModule(String xml) {
        return parseModule(xml, "Android Phone");
    }

    /**
     * Returns the top-level element called name as a map, or null for empty input, an unparsable
     * document or a missing element.
     */
    private HashMap<String, Object> parseSection(String xml, String name) {
        HashMap<String, Object> r = null;
        if ((xml == null) || xml.equals("")) {
            return r;
        }

        Map<String, Object> xmlMap = ConfigParser.parse(xml);
        if (xmlMap == null) {
            return r;
        }

        Object authMap;
        try {
            authMap = xmlMap.get(name);
        } catch (Exception e) {
            return r;
        }
        if (authMap != null) {
            r = (HashMap<String, Object>) authMap;
        }
        return r;
    }

    /**
     * type: 1 Android Phone module, 2 auth, 3 conf, 4 Android aWork module, 5 Android aWorkStd module
     */
    public boolean load(int type, String xml) {
        // Returns true only when a map was stored; when the section is missing the previous map is
        // kept and false is returned, and any other type also gives false. Type 2 additionally
        // pushes EFlag and Extra to AuthManager, and type 3 applies ticket, watermark and
        // certificate-expiry settings from the new Conf map.
        boolean r = false;

        if (TextUtils.isEmpty(xml)) {
            Log.logError("SystemConfiguration", "Xml data is empty");
            return false;
        }
        HashMap<String, Object> module = null;
        switch (type) {
            case 1:
                module = findPhoneModule(xml);
                if (module != null) {
                    moduleInfo = module;
                    r = true;
                }
                break;
            case 4:
                module = findAworkModule(xml);
                if (module != null) {
                    moduleInfo = module;
                    r = true;
                }
                break;
            case 5:
                module = findAworkStdModule(xml);
                if (module != null) {
                    moduleInfo = module;
                    r = true;
                }
                break;
            case 2:
                module = parseSection(xml, "Auth");
                if (module != null) {
                    authInfo = module;
                    updateEFlag();
                    r = true;
                }
                break;
            case 3:
                module = parseSection(xml, "Conf");
                if (module != null) {
                    confInfo = module;
                    // Must follow the confInfo assignment because it reads the EMM element through
                    // getValue and then removes the ticket keys from that same map.
                    applyTicketInfo();
                    applyWatermark(module);
                    // A Conf without EMM ExpireCertInfo passes null here, which clears any earlier
                    // certificate-expiry data.
                    SettingManager.getInstance().setCertExpireInfo(parseCertExpireInfo(module));
                    r = true;
                }
                break;
            default:
                break;
        }

        return r;
    }

    /**
     * Reads key from the Conf EMM element; returns null when EMM is absent, is not a map, or lacks
     * key.
     */
    public String getEmmValue(String key) {
        Object emmValue = getValue(3, "EMM");
        String value = null;
        if (emmValue == null) {
            Log.logErrorFormat("SystemConfiguration", "Not contain element(key:%s) of emm", key);
        } else {
            if (emmValue instanceof Map<?, ?>) {
                value = (String) ((Map<?, ?>) emmValue).get(key);
            }
        }
        return value;
    }

    /**
     * Copies the three ticket values from Conf EMM into ticketInfo, trimmed, only when all three
     * are non-empty, then deletes them from the EMM map so later getEmmValue calls no longer see
     * them.
     */
    private void applyTicketInfo() {
        if (authInfo == null) {
            Log.logInfo("SystemConfiguration", "create ticket info fail.");
            return;
        }
        Log.logInfo("SystemConfiguration", "create ticket info");
        String ticketEnable = getEmmValue("TicketEnable");
        String ticketLoginCode = getEmmValue("TicketLoginCode");
        String ticketLoginType = getEmmValue("TicketLoginType");
        if (TextUtils.isEmpty(ticketEnable) || TextUtils.isEmpty(ticketLoginType) || TextUtils.isEmpty(ticketLoginCode)) {
            Log.logWarn("SystemConfiguration", "Config contains no ticket info");
            return;
        }
        Log.logInfo("SystemConfiguration", "Create Ticket info. Enable:" + ticketEnable + ", Config:" + ticketLoginType);
        ticketInfo.put("TicketEnable", ticketEnable.trim());
        ticketInfo.put("TicketLoginCode", ticketLoginCode.trim());
        ticketInfo.put("TicketLoginType", ticketLoginType.trim());
        Object emmObject = confInfo.get("EMM");
        if (emmObject == null) {
            Log.logWarn("SystemConfiguration", "Element EMM is empty");
        } else {
            if (emmObject instanceof Map<?, ?>) {
                ((Map<?, ?>) emmObject).remove("TicketEnable");
                ((Map<?, ?>) emmObject).remove("TicketLoginCode");
                ((Map<?, ?>) emmObject).remove("TicketLoginType");
            }
            TicketAuthManager.getInstance().updateLocalConfig();
        }
    }

    public String getTicketValue(String key) {
        if (ticketInfo == null) {
            Log.logWarn("SystemConfiguration", "Get ticket info fail.");
            return null;
        }
        return ticketInfo.get(key);
    }

    /**
     * Null keys or values are ignored, so an entry can't be cleared here; clearTicket empties all
     * of them.
     */
    public synchronized void putTicketValue(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        ticketInfo.put(key, value);
    }

    /**
     * Empties the in-memory ticket values in every case, but returns true only when the ticket
     * file existed and was deleted.
     */
    public boolean clearTicket() {
        if (ticketInfo != null) {
            ticketInfo.clear();
        }
        File ticketFile = new File(getTicketFilePath());
        return ticketFile.exists() && ticketFile.delete();
    }

    /**
     * The file lives in the app's private files directory and is shared by loadTicketFile,
     * saveTicket and clearTicket.
     */
    private String getTicketFilePath() {
        return SFApplication.getContext().getFilesDir().getAbsolutePath() + "/ticket_info.xml";
    }

    /**
     * Persists the three ticket values as an encrypted XML file with the TicketAuthInfo root that
     * loadTicketFile reads back; returns false without writing if any value is empty.
     */
    public boolean saveTicket() {
        String ticketEnable = getTicketValue("TicketEnable");
        String loginType = getTicketValue("TicketLoginType");
        String loginCode = getTicketValue("TicketLoginCode");
        if (TextUtils.isEmpty(ticketEnable) || TextUtils.isEmpty(loginType) || TextUtils.isEmpty(loginCode)) {
            return false;
        }
        String content = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<TicketAuthInfo>\n"
                + "<TicketEnable>" + ticketEnable + "</TicketEnable>\n"
                + "<TicketLoginType>" + loginType + "</TicketLoginType>\n"
                + "<TicketLoginCode>" + loginCode + "</TicketLoginCode>\n"
                + "</TicketAuthInfo>";
        return MdmManager.writeEncrypted(getTicketFilePath(), content);
    }

    /**
     * Falls back to def both when the key is missing and when the stored value is not a String,
     * for instance a nested map.
     */
    public String getString(int type, String key, String def) {
        Object value = getValueOr(type, key, def);
        if (value instanceof String) {
            return (String) value;
        } else {
            return def;
        }
    }

    /**
     * Only GMVERSION "1.1" yields 1; a missing, empty or other value yields 0.
     */
    public long getGmVersionCode() {
        String ver = (String) getValue(2, "GMVERSION");
        if (ver == null || ver.equals("")) {
            return 0;
        }
        if (ver.equals("1.1")) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * A missing or empty GMVERSION is reported as "1.0".
     */
    public String getGmVersionName() {
        String ver = (String) getValue(2, "GMVERSION");
        return (ver == null || ver.equals("")) ? "1.0" : ver;
    }

    /**
     * Reads the nested Conf path Other.pwp_remind_msg and never returns null.
     */
    public String getPwpRemindMsg() {
        String msg = (String) getValue(3, "Other.pwp_remind_msg");

        return (msg == null) ? "" : msg;
    }

    public boolean hasPwpRemind() {
        String msg = getPwpRemindMsg();

        return (msg == null || msg.equals("")) ? false : true;
    }

    public String getEFlag() {
        return (String) getValueOr(2, "EFlag", "");
    }

    public String getExtra() {
        return (String) getValueOr(2, "Extra", "");
    }

    /**
     * True only when EFlag is non-empty and not "close" and Extra is non-empty; for example EFlag
     * "close" with any Extra gives false.
     */
    public boolean hasEFlagAndExtra() {
        String flag = getEFlag();
        if (TextUtils.equals(flag, "close")) {
            return false;
        }
        String extra = getExtra();
        if (TextUtils.isEmpty(flag) || TextUtils.isEmpty(extra)) {
            return false;
        }

        if (TextUtils.equals(flag, "close")) {
            return false;
        }
        return true;
    }

    /**
     * A stored null and a missing key both give def.
     */
    public Object getValueOr(int type, String key, Object def) {
        Object value = getValue(type, key);
        if (value != null) {
            return value;
        }
        return def;
    }

    /**
     * @return 1 for unknown device, 2 for VSP, 3 for VDI
     */
    @SuppressLint("NewApi")
    public int getDeviceType() {
        // Maps Auth DeviceType case-insensitively: "VSP" gives 2, "vdi" gives 3, and a missing,
        // empty or other value gives 1.
        if (deviceType == 0) {
            String dev = (String) getValue(2, "DeviceType");
            if (dev == null || dev.equals("")) {
                deviceType = 1;
            } else {
                String tmp = dev.toLowerCase();
                if (tmp.equals("vsp")) {
                    deviceType = 2;
                } else if (tmp.equals("vdi")) {
                    deviceType = 3;
                } else {
                    deviceType = 1;
                }
            }
        }

        return deviceType;
    }

    /**
     * Takes the EC entry of the Auth SSLCipherSuite element; when that element is not a map or EC
     * is empty, the fixed default suite list is returned.
     */
    @SuppressLint("NewApi")
    public String getSslCipherSuite() {
        String suite = null;
        Object value = getValue(2, "SSLCipherSuite");
        if (value instanceof Map<?, ?>) {
            suite = (String) ((Map<?, ?>) value).get("EC");
        }

        return (suite == null || suite.equals("")) ? "AES128-SHA:RC4-SHA" : suite;
    }

    /**
     * A missing or empty SSLALGOR gives "0".
     */
    public String getSslAlgorithm() {
        String algoId = (String) getValue(2, "SSLALGOR");

        return (algoId == null || algoId.equals("")) ? "0" : algoId;
    }

    /**
     * Looks algoId up as a child of the Conf SSLCipherSuite element; null when either is missing
     * or the element is not a map.
     */
    public String getSslCipher(String algoId) {
        String suite = null;
        Object value = getValue(3, "SSLCipherSuite");
        if (value != null) {
            if (value instanceof Map<?, ?>) {
                suite = (String) ((Map<?, ?>) value).get(algoId);
            }
        }

        return suite;
    }

    /**
     * True only when the Conf path EMM.NetworkWhiteList.forbid_internet equals "1"; a missing
     * level or a non-map level gives false.
     */
    public boolean isNetworkForbidInternet() {
        Object value = getValue(3, "EMM");
        if (value == null) {
            return false;
        }
        String forbidInternet = null;
        if (value instanceof Map<?, ?>) {
            Object netWorkLists = ((Map<?, ?>) value).get("NetworkWhiteList");
            if (netWorkLists == null) {
                return false;
            }
            if (netWorkLists instanceof Map<?, ?>) {
                forbidInternet = (String) ((Map<?, ?>) netWorkLists).get("forbid_internet");
            }
        }
        if (forbidInternet == null) {
            return false;
        }
        return TextUtils.equals(forbidInternet, "1");
    }

    /**
     * Same lookup as isNetworkForbidInternet, for the forbid_intranet entry.
     */
    public boolean isNetworkForbidIntranet() {
        Object value = getValue(3, "EMM");
        if (value == null) {
            return false;
        }
        String forbidIntranet = null;
        if (value instanceof Map<?, ?>) {
            Object netWorkLists = ((Map<?, ?>) value).get("NetworkWhiteList");
            if (netWorkLists == null) {
                return false;
            }
            if (netWorkLists instanceof Map<?, ?>) {
                forbidIntranet = (String) ((Map<?, ?>) netWorkLists).get("forbid_intranet");
            }
        }
        if (forbidIntranet == null) {
            return false;
        }
        return TextUtils.equals(forbidIntranet, "1");
    }

    /**
     * Same lookup shape as getSslCipher, but in the Conf SSLEigenvalue element.
     */
    public String getSslEigenvalue(String algoId) {
        String eigenvalue = null;
        Object value = getValue(3, "SSLEigenvalue");
        if (value != null) {
            if (value instanceof Map<?, ?>) {
                eigenvalue = (String) ((Map<?, ?>) value).get(algoId);
            }
        }

        return eigenvalue;
    }

    /**
     * type: 1 module info, 2 auth info, 3 conf info (key may be a dot-separated path)
     */
    public Object getValue(int type, String key) {
        // Types 1 and 2 are flat lookups of key. For type 3 the key is split on dots and each part
        // is looked up in the map reached so far, so "RemoteApp.MapDisk" reads confInfo's
        // RemoteApp and then its MapDisk. A blank key returns confInfo itself and a missing part
        // returns null; if a part lands on a non-map value, the loop stops and that value is
        // returned.
        HashMap<String, Object> target = null;
        Object value = null;

        if (key == null) {
            return value;
        }
        switch (type) {
            case 1:
                if (moduleInfo != null) {
                    target = moduleInfo;
                    value = target.get(key);
                }
                break;
            case 2:
                if (authInfo != null) {
                    target = authInfo;
                    value = target.get(key);
                }
                break;
            case 3:
                if (confInfo != null) {
                    target = confInfo;
                    value = target;
                    if (!key.trim().equals("")) {
                        String keys[] = key.split("\\.");
                        for (int i = 0; (i < keys.length) && (value instanceof Map<?, ?>); i++) {
                            value = ((Map<?, ?>) value).get(keys[i]);
                            if (value == null) {
                                break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Stores key as-is in the chosen map; for type 3 a dotted key is not split, so it becomes a
     * top-level Conf key that getValue's path walk will not reach with that same key.
     */
    public void putValue(int type, String key, String value) {
        if (key == null) {
            return;
        }
        switch (type) {
            case 1:
                if (moduleInfo != null) {
                    moduleInfo.put(key, value);
                }
                break;
            case 2:
                if (authInfo != null) {
                    authInfo.put(key, value);
                }
                break;
            case 3:
                if (confInfo != null) {
                    confInfo.put(key, value);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Treats a session connect state of NONE as a crash; any other state gives false.
     */
    public boolean isCrashed() {
        LoginState state = AWorkAppState.getInstance().getSvpnSession()
                .getConnectState();
        Log.logInfo("SystemConfiguration", "Crash or not. state:" + state.name());
        if (LoginState.NONE == state) {
            return true;
        }
        return false;
    }

    /**
     * Returns null unless the version code is at least 10. The private path map is tagged
     * isPrivatePath "true", and each public path, whether Conf holds one map or a list, is tagged
     * "false"; the tags are written into the maps held in confInfo, since getValue hands them out
     * directly.
     */
    public ArrayList<Map<String, Object>> getRemoteAppPaths() {
        if (!getInstance().isVersionAtLeast10()) {
            return null;
        }
        ArrayList<Map<String, Object>> res = new ArrayList<>();

        Map<String, Object> privatePathInfo = (Map<String, Object>) getValueOr(3, "RemoteApp.PrivatePath", null);
        if (privatePathInfo != null) {
            privatePathInfo.put("isPrivatePath", "true");
            res.add(privatePathInfo);
        }
        Object remoteAppPathInfo = getValueOr(3, "RemoteApp.PublicPath", null);
        if (remoteAppPathInfo != null) {
            if (remoteAppPathInfo instanceof List) {
                for (Object item : (List<Object>) remoteAppPathInfo) {
                    Map<String, Object> i = (Map<String, Object>) item;
                    i.put("isPrivatePath", "false");
                    res.add(i);
                }
            } else {
                Map<String, Object> tmp = (Map<String, Object>) remoteAppPathInfo;
                tmp.put("isPrivatePath", "false");
                res.add(tmp);
            }
        }
        return res;
    }

    /**
     * Reads Version from the loaded module entry; null before a module is loaded.
     */
    public String getVersion() {
        return (String) moduleInfo.get("Version");
    }

    /**
     * True for any version string starting with "7.2", such as "7.2.1".
     */
    public boolean isVersion72() {
        String version = getVersion();

        if (TextUtils.isEmpty(version)) {
            return false;
        }
        if (version.length() < "7.2".length()) {
            return false;
        }
        if (getVersion().startsWith("7.2")) {
            return true;
        }

        return false;
    }

    /**
     * An unknown version counts as below; otherwise CommonUtils.compareVersionStrings decides
     * against "7.6.1".
     */
    public boolean isVersionBelow761() {
        String version = getVersion();
        if (TextUtils.isEmpty(version)) {
            return true;
        }

        return CommonUtils.compareVersionStrings(version, "7.6.1") < 0;
    }

    public boolean isVersionBelow763() {
        String version = getVersion();
        if (TextUtils.isEmpty(version)) {
            return true;
        }

        return CommonUtils.compareVersionStrings(version, "7.6.3") < 0;
    }

    /**
     * Returns -1 for an unknown version, else the CommonUtils.versionToCode result, remembered per
     * version string in versionCache; the version-gated checks below compare this code.
     */
    @Deprecated
    public int getVersionNumber() {
        String version = getVersion();
        if (TextUtils.isEmpty(version)) {
            Log.logError("SystemConfiguration", "Get Version fail");
            return -1;
        } else {
            if (versionCache.containsKey(version)) {
                return versionCache.get(version);
            } else {
                int code = CommonUtils.versionToCode(version);
                versionCache.put(version, code);

                return code;
            }
        }
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Read from SettingManager, not from the loaded XML.
     */
    public String getTwfid() {
        return (String) SettingManager.getInstance().lookupSetting("twfid.twfid");
    }

    /**
     * A blank or missing Other.login_name gives null.
     */
    public String getLoginName() {
        String username = (String) getValue(3, "Other.login_name");
        Log.logDebug("setting", "username:" + username);

        if (username == null || username.trim().length() == 0) {
            return null;
        }

        return username;
    }

    /**
     * Hex-decodes Other.sslctx and returns its last 16 bytes, so the decoded value must be at
     * least 16 bytes long; a blank or missing value gives null.
     */
    public byte[] getSslContext() {
        String ctx = (String) getValue(3, "Other.sslctx");
        Log.logDebug("setting", "sslContext present:" + !TextUtils.isEmpty(ctx));

        if (ctx == null || ctx.trim().length() == 0) {
            return null;
        }

        byte[] sslCtx = HexUtils.decode(ctx);
        byte[] realCtx = new byte[16];
        // realCtx.length - 16 is 0, so the final 16 bytes of sslCtx fill the whole of realCtx.
        System.arraycopy(sslCtx, sslCtx.length - 16, realCtx, realCtx.length - 16, 16);

        return realCtx;
    }

    public String getVpnDomain() {
        String host = (String) SettingManager.getInstance().lookupSetting("twfid.host");
        if (host == null || TextUtils.equals("", host)) {
            host = "";
            Log.logInfo("SystemConfiguration", "getVpnDomain is null.");
        } else {
            if (host.toLowerCase().startsWith("http://")) {
                host = host.substring(7).trim();
            } else if (host.toLowerCase().startsWith("https://")) {
                host = host.substring(8).trim();
            }

            if (host.contains(":")) {
                host = host.split(":")[0];
            } else if (host.contains("/")) {
                host = host.split("/")[0];
            }
        }
        return host;
    }

    public ServerAddress getRealLine() {
        String line = (String) SettingManager.getInstance().lookupSetting("twfid.realLine");
        if (line == null) {
            return null;
        }

        line = line.substring(8).trim();
        if (line.equals("")) {
            return null;
        }

        String parts[] = line.split(":");
        String host = parts[0];
        int port = parts.length > 1 ? Integer.parseInt(parts[1]) : 443;

        return new ServerAddress(host, port);
    }

    /**
     * True when Other.isPubUser equals trueValue, ignoring case.
     */
    public boolean isPubUser() {
        String isPub = (String) getValue(3, "Other.isPubUser");
        return isPub == null ? false : isPub.equalsIgnoreCase(trueValue);
    }

    /**
     * Non-zero only for a non-public user (isPubUser present and not trueValue) whose RemoteApp
     * account_policy is present and not falseValue and whose session_keeptime parses as a long;
     * every other case, including a bad number, gives 0.
     */
    public long getSessionKeepTime() {
        String isPubUser = (String) getValue(3, "Other.isPubUser");
        String accountPolicy = (String) getValue(3, "RemoteApp.account_policy");
        String sessionKeepTime = (String) getValue(3, "RemoteApp.session_keeptime");
        long time = 0;
        if (isPubUser != null && !isPubUser.equals(trueValue) && accountPolicy != null && !accountPolicy.equals(falseValue) && sessionKeepTime != null) {
            try {
                time = Long.parseLong(sessionKeepTime);
            } catch (NumberFormatException e) {
                Log.logError("SystemConfiguration", e.getMessage());
            }
        }
        return time;
    }

    /**
     * A missing value means reuse is on; otherwise only trueValue enables it.
     */
    public boolean isRappReuse() {
        String rappReuse = (String) getValue(3, "RemoteApp.rapp_resuse");
        if (rappReuse == null) {
            return true;
        }
        Log.logDebug("SystemConfiguration", "rapp_reuse = " + rappReuse);
        return rappReuse.equals(trueValue);
    }

    /**
     * Needs version code 5 or more and both bits 1 and 2 of RemoteApp.MapClipboard: 3 gives true,
     * 1 gives false. A missing value makes parseInt throw NumberFormatException, which gives
     * false.
     */
    public boolean isClipboardMapEnabled() {
        if (getVersionNumber() < 5)
            return false;

        String clipboard = (String) getValue(3, "RemoteApp.MapClipboard");
        try {
            int value = Integer.parseInt(clipboard);
            return ((value & 1) != 0) && ((value & 2) != 0);
        } catch (NumberFormatException e) {
            Log.logWarn("SystemConfiguration", "Invalid clipboard configuration: " + clipboard);
            return false;
        }
    }

    public boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= 14;// 4.0
    }

    /**
     * Needs both the SDK check and a server version of at least 7.6.3.
     */
    public boolean isTcpRcSupported() {
        if (!isSdkSupported()) {
            return false;
        }

        if (isVersionBelow763()) {
            Log.logWarn("SystemConfiguration", "current vpn version < 7.6.3, aWork do not support all tcp rc!");
            return false;
        }

        return true;
    }

    /**
     * Version code 10 or more; also gates getRemoteAppPaths.
     */
    public boolean isVersionAtLeast10() {
        return getVersionNumber() >= 10;
    }

    /**
     * A version code below 2 allows the clipboard outright. Below 5 only bit 1 of MapClipboard is
     * needed; from 5 on, bits 1 and 4 are both needed, so 5 allows and 3 does not. A missing or
     * non-numeric value gives false.
     */
    public boolean isClipboardAllowed() {
        int version = getVersionNumber();
        if (version < 2)
            return true;

        String clipboard = (String) getValue(3, "RemoteApp.MapClipboard");
        try {
            int value = Integer.parseInt(clipboard);
            if (version < 5)
                return (value & 1) != 0;

            return ((value & 1) != 0) && ((value & 4) != 0);
        } catch (NumberFormatException e) {
            Log.logWarn("SystemConfiguration", "Invalid clipboard configuration: " + clipboard);
            return false;
        }
    }

    /**
     * A missing Other.sddn_enable defaults to "0", so only an explicit "1" enables it.
     */
    public boolean isSddnEnabled() {
        String enable = (String) getValueOr(3, "Other.sddn_enable", "0");
        return TextUtils.equals(enable, "1");
    }

    /**
     * Any non-zero MapDisk enables mapping; a missing or non-numeric value gives false.
     */
    public boolean isDiskMapped() {
        String diskmap = (String) getValue(3, "RemoteApp.MapDisk");
        try {
            return Integer.parseInt(diskmap) != 0;
        } catch (NumberFormatException e) {
            Log.logWarn("SystemConfiguration", "Invalid MapDisk configuration: " + diskmap);
            return false;
        }
    }

    /**
     * Full mapping needs both bits 1 and 2, so 3 qualifies and 1 does not.
     */
    public boolean isDiskMappedFull() {
        String diskmap = (String) getValue(3, "RemoteApp.MapDisk");
        try {
            int option = Integer.parseInt(diskmap);
            return ((option & 1) != 0) && ((option & 2) != 0);
        } catch (NumberFormatException e) {
            Log.logWarn("SystemConfiguration", "Invalid MapDisk configuration: " + diskmap);
            return false;
        }
    }

    /**
     * Builds SRAP compression options from Conf RemoteApp.SRAPOption, each field falling back to
     * the default passed to getString. Any parse failure makes the whole method return null rather
     * than a partly filled object. Console settings from SettingManager override the lossy and
     * stream-merge types only when the Conf type leaves them configurable and the setting has
     * clientCfg true.
     */
    public SrapOptions getSrapOptions() {
        if (getValue(3, "RemoteApp.SRAPOption") == null) {
            Log.logInfo("SystemConfiguration", "Configuation info not found, SRAP optimization disabled.");
            return null;
        }
        try {
            SrapOptions opt = new SrapOptions();
            opt.lossyCompressType = Integer.parseInt(getString(3, "RemoteApp.SRAPOption.LossCompressor.type", "1"));
            opt.lossyCompressQuality = Integer.parseInt(getString(3, "RemoteApp.SRAPOption.LossCompressor.quality", "50"));
            opt.bmpCompressType = Integer.parseInt(getString(3, "RemoteApp.SRAPOption.NoLossCompressor.bmp_compressor", "1"));
            opt.streamCompressType = Integer.parseInt(getString(3, "RemoteApp.SRAPOption.NoLossCompressor.compressor_type", "1"));
            opt.macheCacheType = Integer.parseInt(getString(3, "RemoteApp.SRAPOption.CacheHash.op_type", "1"));
            opt.streamMergeType = Integer.parseInt(getString(3, "RemoteApp.SRAPOption.StreamMerge.type", "1"));
            opt.streamMergeThreshold = Integer.parseInt(getString(3, "RemoteApp.SRAPOption.StreamMerge.threshold", "6"));
            opt.streamMergeUptime = Integer.parseInt(getString(3, "RemoteApp.SRAPOption.StreamMerge.uptime", "10"));
            // A Conf type of 0 locks the setting, so the console overrides below are skipped.
            opt.lossyCompressConfiguable = (opt.lossyCompressType != 0);
            opt.streamMergeConfigurable = (opt.streamMergeType != 0);

            // 出错时返回编译进程序的默认值
            opt.lossCompressorQuality = Integer.parseInt(getString(3, "RemoteApp.SRAPOption.GlyphCompress.jpeg_quality", "80"));
            opt.lossCompressorWordCheck = Integer.parseInt(getString(3, "RemoteApp.SRAPOption.GlyphCompress.option", "0"));

            SettingManager sm = SettingManager.getInstance();
            Object settingLossy = sm.lookupSetting("settings.lossCompressor");
            if (settingLossy != null && (settingLossy instanceof JSONObject) && opt.lossyCompressConfiguable) {
                JSONObject jlossy = (JSONObject) settingLossy;
                if (jlossy.optBoolean("clientCfg")) {
                    // 控制台可配置过，用控制台的设置
                    opt.lossyCompressType = jlossy.optInt("type", 1);
                    opt.lossyCompressQuality = jlossy.optInt("quality", 50);
                }
            }
            // Quality 100 turns lossy compression off and leaves the ratio unset; otherwise the
            // ratio grows as quality drops: 80 gives 4, 50 gives 6, 30 gives 8.
            if (opt.lossyCompressQuality == 100) {
                opt.lossyCompressType = 0;
            } else if (opt.lossyCompressQuality > 60)
                opt.lossyCompressRatio = 4;
            else if (opt.lossyCompressQuality > 40)
                opt.lossyCompressRatio = 6;
            else
                opt.lossyCompressRatio = 8;

            // Only the merge type can be overridden; threshold and uptime always come from Conf or
            // their defaults.
            Object settingStreamMerge = sm.lookupSetting("settings.streamMerge");
            if (settingStreamMerge != null && (settingStreamMerge instanceof JSONObject) && opt.streamMergeConfigurable) {
                JSONObject jmerge = (JSONObject) settingStreamMerge;
                if (jmerge.optBoolean("clientCfg")) {
                    // 控制台可配置过，用控制台的设置
                    opt.streamMergeType = jmerge.optInt("type", 1);
                }
            }

            return opt;
        } catch (Exception e) {
            Log.logErrorThrowable("SystemConfiguration", "Failed fetching SRAP configuration", e);
            return null;
        }
    }

    /**
     * 从conf.csp的EMM字段中提取证书过期信息
     *
     * @return 证书过期信息，如果没配置则为{@code null}
     */
    @Nullable
    private CertExpireInfo parseCertExpireInfo(@NonNull Map<String, Object> config) {
        // Returns null when EMM or its ExpireCertInfo is not a map; otherwise CertType and
        // ExpireTime are parsed with defaults -1 and 0, and AppName is passed through.
        Object emmConfig = config.get("EMM");
        if (!(emmConfig instanceof Map)) {
            Log.logWarn("SystemConfiguration", "conf.csp not contains EMM info, clear cert expire info");
            return null;
        }

        Object certConfig = ((Map<?, ?>) emmConfig).get("ExpireCertInfo");
        if (!(certConfig instanceof Map)) {
            Log.logWarn("SystemConfiguration", "conf.csp not contains ExpireCertInfo, clear old one");
            return null;
        }

        Map<String, String> configObj = (Map<String, String>) certConfig;
        return new CertExpireInfo(
                CommonUtils.parseIntOrDefault(configObj.get("CertType"), -1),
                configObj.get("AppName"),
                CommonUtils.parseLongOrDefault(configObj.get("ExpireTime"), 0L));
    }

    /**
     * 从conf.csp的EMM字段中提取水印信息
     */
    private void applyWatermark(@NonNull Map<String, Object> config) {
        // Leaves the current watermark untouched when EMM or WaterMarkEnable is missing or of the
        // wrong type, or, for an enabled watermark, when WaterMarkConfig is; a WaterMarkEnable of
        // 0 installs a default style instead.
        Object emmConfig = config.get("EMM");
        if (!(emmConfig instanceof Map)) {
            Log.logWarn("SystemConfiguration", "conf.csp not contains EMM info");
            return;
        }

        Object watermarkEnable = ((Map<?, ?>) emmConfig).get("WaterMarkEnable");
        if (!(watermarkEnable instanceof String)) {
            Log.logWarn("SystemConfiguration", "conf.csp not contains WaterMarkEnable key");
            return;
        }

        if (CommonUtils.parseIntOrDefault((String) watermarkEnable, 0) == 0) {
            this.watermark = new TextOverlayStyle();
            return;
        }

        Object config2 = ((Map<?, ?>) emmConfig).get("WaterMarkConfig");
        if (!(config2 instanceof Map)) {
            Log.logWarn("SystemConfiguration", "WaterMarkEnable=1, but WaterMarkConfig is incorrect");
            return;
        }

        Map<String, String> wc = (Map<String, String>) config2;
        TextOverlayStyle style = new TextOverlayStyle();
        // bit 1: enabled, bit 2: show username, bit 4: show timestamp
        style.flags = 1;
        // Username 1 and TimeStamp 0 give flags 1 | 2 = 3.
        if (CommonUtils.parseIntOrDefault(wc.get("Username"), 0) != 0) {
            style.flags |= 2;
        }
        if (CommonUtils.parseIntOrDefault(wc.get("TimeStamp"), 0) != 0) {
            style.flags |= 4;
        }
        style.text = decodeWatermarkText(wc.get("Content"));
        // Numbers are parsed with the defaults passed here: font and border size 0, both spacings
        // 20.
        style.textSize = CommonUtils.parseIntOrDefault(wc.get("FontSize"), 0);
        style.textColor = parseColor(wc, "ContentColor", "ContentOpacity");
        style.borderColor = parseColor(wc, "BorderColor", "BorderOpacity");
        style.borderSize = CommonUtils.parseIntOrDefault(wc.get("BorderSize"), 0);
        // Stored negated, so Gradient 30 becomes -30.
        style.gradient = 0 - CommonUtils.parseIntOrDefault(wc.get("Gradient"), 0);
        style.horizontalSpacing = CommonUtils.parseIntOrDefault(wc.get("IntervalX"), 20);
        style.lineSpacing = CommonUtils.parseIntOrDefault(wc.get("IntervalY"), 20);
        this.watermark = style;
    }

    /**
     * Decodes Base64 as UTF-8, then undoes two escapes. Empty input comes back unchanged and a
     * decoding failure gives null; text with no backslash, or whose first backslash is its last
     * character, is returned as decoded.
     */
    private static String decodeWatermarkText(String base64Text) {
        if (TextUtils.isEmpty(base64Text)) {
            return base64Text;
        }

        String decoded;
        try {
            decoded = new String(Base64.decode(base64Text, Base64.DEFAULT), CharsetConstants.UTF8);
        } catch (Exception e) {
            Log.logError("SystemConfiguration", "decode base64-encoded watermark text failed");
            decoded = null;
        }
        if (decoded == null) {
            return null;
        }

        int len = decoded.length();
        int index = decoded.indexOf('\\');
        if (index < 0 || index == len - 1) {
            return decoded;
        }

        // unescape "\\" and "\n"; other escapes are kept as they are
        StringBuilder sb = new StringBuilder(decoded.length());
        sb.append(decoded, 0, index);
        // Stops one short of the end so charAt(++index) stays in range. A literal backslash
        // followed by n yields a newline, so a\nb becomes a, newline, b, while an unknown pair
        // such as \q keeps both characters.
        while (index < len - 1) {
            char ch = decoded.charAt(index);
            if (ch != '\\') {
                sb.append(ch);
                index++;
                continue;
            }

            char nextChar = decoded.charAt(++index);
            switch (nextChar) {
                case 'n':
                    sb.append('\n');
                    break;
                case '\\':
                    sb.append('\\');
                    break;
                default:
                    sb.append(ch).append(nextChar);
                    break;
            }
            index++;
        }
        // index equals len when the final two characters formed an escape, and len - 1 when the
        // last character is still pending.
        if (index < len) {
            sb.append(decoded.charAt(index));
        }
        return sb.toString();
    }

    /**
     * Opacity acts as a transparency percentage: 100 or more returns Color.TRANSPARENT, a negative
     * value counts as 0, and otherwise alpha is 255 - opacity * 255 / 100, so 40 gives 255 - 102 =
     * 153. The colour string gets a leading # before Color.parseColor, so FF0000 becomes #FF0000;
     * an empty or unparsable string gives black. Only red, green and blue are kept from the parsed
     * colour.
     */
    private static int parseColor(Map<String, String> config, String colorKey, String opacityKey) {
        int opacity = CommonUtils.parseIntOrDefault(config.get(opacityKey), 0);
        if (opacity >= 100) {
            return Color.TRANSPARENT;
        } else {
            int alpha;
            {
                if (opacity < 0) {
                    opacity = 0;
                }
                alpha = 255 - opacity * 255 / 100;
            }
            int color;
            String colorStr = config.get(colorKey);
            if (!TextUtils.isEmpty(colorStr)) {
                // default to black
                color = Color.BLACK;
                try {
                    char[] buf = new char[colorStr.length() + 1];
                    buf[0] = '#';
                    colorStr.getChars(0, colorStr.length(), buf, 1);
                    color = Color.parseColor(new String(buf));
                } catch (Exception e) {
                    // do nothing
                }
            } else {
                // default to black
                color = Color.BLACK;
            }
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }
    }

    /**
     * Null until a Conf with a watermark setting has been loaded.
     */
    @Nullable
    public TextOverlayStyle getWatermark() {
        return watermark;
    }

}
