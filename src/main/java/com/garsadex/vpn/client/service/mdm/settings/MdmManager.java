/*
 * Keeps the device's MDM enrollment state: a shared key-value map of file paths, credentials and
 * URLs, plus the parsed registration plist held in mdmConfig. init must run first, because it sets
 * the four file paths under the app's files directory that every other method reads. It then
 * decrypts the saved registration plist and cfg XML and loads them back into memory. saveConfig
 * goes the other way, writing the client certificate, the encrypted registration plist and the
 * encrypted cfg. The plist getters and createSslContext read mdmConfig, so they return null until
 * parseRegisterPlist has succeeded; reset clears both pieces of state and reloads from disk.
 */
package com.garsadex.vpn.client.service.mdm.settings;

import android.content.Context;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.PlistArray;
import com.garsadex.vpn.client.service.utils.plist.PlistData;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistParser;
import com.garsadex.vpn.client.service.utils.plist.PlistString;
import com.garsadex.vpn.client.service.utils.IoUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import com.garsadex.vpn.client.service.utils.parser.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MdmManager {
  /**
   * A Hashtable, so each put and get is synchronized on its own, and null keys or values are
   * rejected with NullPointerException; putNonNull exists for values that may be missing.
   */
  private static final Map<String, String> settings = new Hashtable<String, String>();

  /**
   * Parsed registration plist, set only by parseRegisterPlist, which clears it first so that a
   * failed parse leaves it null.
   */
  private static PlistDict mdmConfig;

  /**
   * 初始化对应Mdm目录下的文件路径，并解析Mdm已导入的证书，如果存在用户信息，则更新用户信息
   */
  public static boolean init(Context context) {
    String filesDir = context.getFilesDir().getAbsolutePath();
    put("mdm_register_plist_file_path", filesDir + "/mdm_register.plist");
    put("mdm_cert_file_path", filesDir + "/cert.p12");
    put("mdm_cfg_file_path", filesDir + "/mdm.cfg");
    put("mdm_info_file_path", filesDir + "/mdm_info.json");

    // Without a saved registration plist, init skips the URL setup and can still succeed; a file
    // that exists but cannot be decrypted or parsed makes init return false before the cfg is
    // read.
    if (new File(getValue("mdm_register_plist_file_path")).exists()) {
      String registerPlist = readDecrypted(getValue("mdm_register_plist_file_path"));
      if (registerPlist == null) {
        return false;
      }
      // Caching the decrypted text lets parseRegisterPlist use it without reading the file again,
      // and lets saveConfig write it back unchanged.
      put("mdm_register_plist_file_string", registerPlist);
      if (!parseRegisterPlist()) {
        return false;
      }

      String serverUrl = getServerUrl();
      if (serverUrl != null) {
        put("mdm_server_url", serverUrl);
        // The alert URL keeps everything before the first "/por/" and appends its own page: for
        // X/por/Y the result is X/por/mdm_alert.mdm. A URL without "/por/" gets no alert URL.
        int porIndex = serverUrl.indexOf("/por/");
        if (porIndex >= 0) {
          String rootServerUrl = (String) serverUrl.subSequence(0, porIndex);
          String mdmAlertUrl = rootServerUrl + "/por/" + "mdm_alert.mdm";
          put("mdm_alert_url", mdmAlertUrl);
        }
      }
    }

    // Read even when the plist step was skipped, so a cfg file on its own still restores the
    // address, token and device fields.
    if (new File(getValue("mdm_cfg_file_path")).exists()) {
      String saveStr = readDecrypted(getValue("mdm_cfg_file_path"));
      if (saveStr == null) {
        return false;
      }

      // The decrypted cfg is the XML that saveConfig writes; JsonParser hands XML to ConfigParser,
      // and the "mdm_cfg" element holds the fields. cert_pass is stored as user_pass, the key
      // saveCertFile also sets.
      Map<String, String> mdmCfg = (Map<String, String>) JsonParser.parse(saveStr).get("mdm_cfg");
      put("mdm_server_addr", mdmCfg.get("vpn_addr"));
      put("token", mdmCfg.get("token"));
      put("uqid", mdmCfg.get("uqid"));
      put("user_pass", mdmCfg.get("cert_pass"));
      put("device_id", mdmCfg.get("device_id"));
      put("imei", mdmCfg.get("imei"));
      // A missing version element becomes an empty string, since the Hashtable cannot store null.
      put("version", mdmCfg.get("version") == null ? "" : mdmCfg.get("version"));
    }
    return true;
  }

  /**
   * Tries to delete the cert, registration plist, cfg and info files in turn, continuing past any
   * failure. Returns false if any file that existed could not be deleted; absent files count as
   * success. The paths come from init, so it must have run.
   */
  public static boolean deleteFiles() {
    boolean delOk = true;
    boolean ret = true;
    String path;
    File file;

    // delete cert file
    path = getValue("mdm_cert_file_path");
    file = new File(path);
    if (file.exists()) {
      ret = file.delete();
      delOk = ret;
      if (!ret) {
        Log.logInfo("MDM", "Delete mdm cert fail");
      }
    }

    // delete register file
    path = getValue("mdm_register_plist_file_path");
    file = new File(path);
    if (file.exists()) {
      ret = file.delete();

      if (!ret) {
        Log.logInfo("MDM", "Delete register plist fail");
      }

      // Equivalent to delOk = delOk && ret, so one earlier failure keeps the result false.
      if (!delOk || !ret) {
        delOk = false;
      } else {
        delOk = true;
      }

    }

    // delete mdm.cfg file
    path = getValue("mdm_cfg_file_path");
    file = new File(path);
    if (file.exists()) {
      ret = file.delete();

      if (!ret) {
        Log.logInfo("MDM", "Delete config fail");
      }

      if (!delOk || !ret) {
        delOk = false;
      } else {
        delOk = true;
      }

    }

    // delete mdm info file
    path = getValue("mdm_info_file_path");
    file = new File(path);
    if (file.exists()) {
      ret = file.delete();

      if (!ret) {
        Log.logInfo("MDM", "Delete mdm info fail");
      }

      if (!delOk || !ret) {
        delOk = false;
      } else {
        delOk = true;
      }
    }

    return delOk;
  }

  /**
   * Drops all in-memory state, then rebuilds it with init from the application context, so the
   * result reflects only what is on disk now; init's return value is ignored.
   */
  public static void reset() {
    // clear
    settings.clear();
    mdmConfig = null;

    init(SFApplication.getContext());
  }

  /**
   * 保存MDM配置
   */
  public static boolean saveConfig(String vpnAddr, String version, String uqid, String token) {
    // Needs mdmConfig from parseRegisterPlist. The cert is saved first because saveCertFile sets
    // user_pass, which the cfg below records as cert_pass. A failure at any step returns false but
    // leaves the files written by earlier steps on disk.
    if (!saveCertFile()) {
      return false;
    }

    // 注册信息
    if (!writeEncrypted(getValue("mdm_register_plist_file_path"),
        getValue("mdm_register_plist_file_string"))) {
      return false;
    }

    // cfg文件
    String saveCfgStr =
        "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "<mdm_cfg>\n" + "<vpn_addr>" + escapeXml(vpnAddr)
            + "</vpn_addr>\n" + "<uqid>" + escapeXml(uqid) + "</uqid>\n" + "<token>" + escapeXml(token) + "</token>\n"
            + "<cert_pass>" + escapeXml(getValue("user_pass")) + "</cert_pass>\n"
            + "<version>" + escapeXml(version) + "</version>\n"
            + "<device_id>" + escapeXml(getValue("device_id")) + "</device_id>\n"
            + "<imei>" + escapeXml(getValue("imei")) + "</imei>\n"
            + "</mdm_cfg>";
    
    if (!writeEncrypted(getValue("mdm_cfg_file_path"), saveCfgStr)) {
      return false;
    }

    // The in-memory token changes only after both encrypted files have been written.
    put("token", token);
    return true;
  }

  /**
   * Escapes &, < and > for element text. The & goes first so that the entities added afterwards
   * are not escaped again, e.g. a<b&c becomes a&lt;b&amp;c.
   */
  private static String escapeXml(String value) {
    if (value == null) {
      return null;
    }
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public static void put(String key, String value) {
    settings.put(key, value);
  }

  public static void putNonNull(String key, String value) {
    settings.put(key, value == null ? "" : value);
  }

  public static String getValue(String key) {
    return settings.get(key);
  }

  /**
   * Encrypts content with the key from KeyProvider and replaces the file's contents, returning
   * true only when the bytes were written. The text is encoded with the default charset, which
   * readDecrypted also uses to decode it.
   */
  public static boolean writeEncrypted(String filePath, String content) {
    boolean rel = false;
    FileOutputStream fs = null;
    byte[] eContent;
    try {
      // Opening with append false truncates the file at once, so an encryption failure after this
      // point leaves the file empty.
      fs = new FileOutputStream(filePath, false);
      String key = KeyProvider.getKey(SFApplication.getContext());
      eContent = CipherUtil.encrypt(content.getBytes(Charset.defaultCharset()), key);
      if (eContent == null) {
        Log.logError("MDM", "Encrypt failed :" + filePath);
        return rel;
      }

      fs.write(eContent);
      rel = true;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e1) {
      e1.printStackTrace();
    } finally {
      if (fs != null) {
        try {
          fs.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return rel;
  }

  /**
   * Returns the decrypted text of the file, or null when the file is missing, empty, unreadable or
   * fails to decrypt. Each case is logged, a missing file through the IOException handler.
   */
  public static String readDecrypted(String filePath) {
    String rel = null;
    InputStream fs = null;
    String errorStr = null;
    try {
      fs = new FileInputStream(filePath);
      // Sizes the buffer from available() and reads once; for a zero-length file the read returns
      // 0, which counts as a failure.
      byte[] content = new byte[fs.available()];
      if (fs.read(content) <= 0) {
        errorStr = "Read use and password  file failed! " + filePath;
        return rel;
      }

      byte[] deContent =
          CipherUtil.decrypt(content, KeyProvider.getKey(SFApplication.getContext()));
      if (deContent == null) {
        errorStr = "Decrypt failed :" + filePath;
        return rel;
      }

      rel = new String(deContent, Charset.defaultCharset());
    } catch (IOException e) {
      Log.logErrorThrowable("MDM", "load " + filePath + " failed", e);
    } finally {
      IoUtils.closeQuietly(fs);
      // Messages set before an early return are logged here, after the stream is closed.
      if (errorStr != null) {
        Log.logError("MDM", errorStr);
      }
    }

    return rel;
  }

  /**
   * Rebuilds mdmConfig from the cached plist text if init or an earlier caller stored it,
   * otherwise from the encrypted file. Returns false if neither gives a plist dictionary.
   */
  public static boolean parseRegisterPlist() {
    // 获取注册信息
    String filePath = getValue("mdm_register_plist_file_path");
    mdmConfig = null;

    // 注册plist信息
    String mdmCfgString = getValue("mdm_register_plist_file_string");
    if (mdmCfgString == null) {
      if (!new File(filePath).exists()) {
        return false;
      }

      mdmCfgString = readDecrypted(filePath);
      if (mdmCfgString == null) {
        return false;
      }
    }

    try {
      // A parse error, or a root that is not a dictionary, ends up in the catch below.
      mdmConfig = (PlistDict) PlistParser.parse(mdmCfgString.getBytes());
    } catch (Exception e) {
      // 注册plist中含有证书及其密码，不输出内容
      Log.logDebug("MDM", "mdmCfgString length:" + mdmCfgString.length());
      Log.logErrorThrowable("MDM", "Parse mdm config fail.", e);
      return false;
    }
    return true;
  }

  /**
   * Builds an SSL context whose client key comes from the PKCS12 payload, the second item of
   * PayloadContent, unlocked with its Password entry or PlistString.DEFAULT. Null trust managers
   * make SSLContext fall back to the platform defaults. Returns null if the plist is not loaded or
   * the key store cannot be opened.
   */
  public static SSLContext createSslContext() {
    if (mdmConfig == null) {
      Log.logError("MDM", "Mdm config is null, get ssl context fail.");
      return null;
    }

    PlistArray contentArray = (PlistArray) mdmConfig.get("PayloadContent");
    PlistDict certFile = (PlistDict) contentArray.getItems()[1];
    PlistData certData = (PlistData) certFile.get("PayloadContent");
    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(certData.getBytes());
    String certPass = ((PlistString) certFile.get("Password", PlistString.DEFAULT)).getValue();

    SSLContext sslContext;
    try {
      KeyStore p12 = KeyStore.getInstance("PKCS12");
      p12.load(byteArrayInputStream, certPass.toCharArray());
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(p12, certPass.toCharArray());
      KeyManager[] km = kmf.getKeyManagers();
      sslContext = SSLContext.getInstance("SSL");
      sslContext.init(km, null, new SecureRandom());
    } catch (Exception e) {
      Log.logErrorThrowable("MDM", "init sslContext fail", e);
      return null;
    }
    return sslContext;
  }

  /**
   * Writes the raw bytes of that same second payload to the cert path, overwriting any existing
   * file. Only after the write succeeds does it store the payload's password as user_pass for
   * saveConfig.
   */
  private static boolean saveCertFile() {
    if (mdmConfig == null) {
      Log.logError("MDM", "Mdm config is null, save file fail.");
      return false;
    }

    PlistArray contentArray = (PlistArray) mdmConfig.get("PayloadContent");
    PlistDict certFile = (PlistDict) contentArray.getItems()[1];
    PlistData certData = (PlistData) certFile.get("PayloadContent");

    FileOutputStream fs = null;
    try {
      fs = new FileOutputStream(new File(getValue("mdm_cert_file_path")));
      fs.write(certData.getBytes());
    } catch (Exception e) {
      Log.logErrorThrowable("MDM", "save cert file fail.", e);
      return false;
    } finally {
      IoUtils.closeQuietly(fs);
    }

    put("user_pass", certFile.get("Password", PlistString.DEFAULT).toString());
    return true;
  }

  /**
   * Scans the payload dictionaries in order and returns the first CheckInURL found; if none has
   * one, it logs and returns null.
   */
  public static String getCheckInUrl() {
    if (mdmConfig == null) {
      Log.logError("MDM", "Mdm config is null, get check in url fail.");
      return null;
    }

    PlistArray contentArray = (PlistArray) mdmConfig.get("PayloadContent");
    ConfigItem checkInUrl = null;
    for (ConfigItem subContent : contentArray.getItems()) {
      PlistDict dict = (PlistDict) subContent;
      checkInUrl = dict.get("CheckInURL");
      if (checkInUrl != null) {
        break;
      }
    }

    if (checkInUrl != null) {
      return checkInUrl.toString();
    }

    Log.logError("MDM", "CheckIn url is null, get check in url fail.");
    return null;
  }

  /**
   * Same scan as getCheckInUrl, for the first ServerURL; init uses the result to set
   * mdm_server_url and the alert URL.
   */
  public static String getServerUrl() {
    if (mdmConfig == null) {
      Log.logError("MDM", "Mdm config is null, get server url fail.");
      return null;
    }

    PlistArray contentArray = (PlistArray) mdmConfig.get("PayloadContent");
    ConfigItem serverUrl = null;
    for (ConfigItem subContent : contentArray.getItems()) {
      PlistDict dict = (PlistDict) subContent;
      serverUrl = dict.get("ServerURL");
      if (serverUrl != null) {
        break;
      }
    }

    if (serverUrl != null) {
      Log.logInfo("MDM", "Mdm server url:" + serverUrl.toString());
      return serverUrl.toString();
    }

    Log.logError("MDM", "Server url is null, get server url fail.");
    return null;
  }

  /**
   * 检测MDM注册文件是否存在
   */
  public static boolean checkFilesExist() {
    boolean exist = false;
    boolean plist_exist = false;
    boolean config_exist = false;
    boolean cert_exist = false;
    String filePath1 = getValue("mdm_register_plist_file_path");
    String filePath2 = getValue("mdm_cfg_file_path");
    String filePath3 = getValue("mdm_cert_file_path");

    plist_exist = new File(filePath1).exists();
    config_exist = new File(filePath2).exists();
    cert_exist = new File(filePath3).exists();
    // Enrollment counts as present only when the plist, cfg and cert all exist; the info file is
    // not checked.
    exist = plist_exist && config_exist && cert_exist;
    if (!exist) {
      Log.logInfo("MDM", "Mdm plist:" + plist_exist + ", Mdm config:" + config_exist + ", Cert file:"
          + cert_exist);
    }

    return exist;
  }
}
