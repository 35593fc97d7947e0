/*
 * Keeps single-sign-on entries parsed from an XML string, split by sso_id into a regular map and
 * an H5 map. The constructor parses the string stored in PrefsStore. updateSsoInfo reparses a new
 * string and then sends the SSO-updated broadcast, so receivers read the fresh maps. The public
 * getters and the setters are synchronized on the instance.
 */
package com.garsadex.vpn.client.service.appstore;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.CharsetConstants;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SsoInfoManager {

  private boolean available = true;
  private boolean hasSsoInfo = false;

  private final HashMap<String, String> ssoInfo = new HashMap<>();
  private HashMap<String, String> ssoH5Info;

  private final PrefsStore settings = PrefsStore.getInstance();

  SsoInfoManager() {
    parseSsoInfo(settings.getVpnAppSsoInfo());
  }

  public static SsoInfoManager getInstance() {
    return SsoInfoHolder.instance;
  }

  public synchronized boolean isAvailable() {
    return available;
  }

  public synchronized boolean isSsoConfigured() {
    return hasSsoInfo;
  }

  @NonNull
  public synchronized HashMap<String, String> getSingleSso(String id) {
    String info = ssoInfo.get(id);
    HashMap<String, String> map = new HashMap<>(1);
    map.put(id, info);
    return map;
  }

  @NonNull
  public synchronized HashMap<String, String> getH5SsoInfo() {
    return ssoH5Info;
  }

  synchronized void setAvailable(boolean available) {
    this.available = available;
  }

  synchronized void updateSsoInfo(String ssoInfo) {
    Log.logInfo("SsoInfoManager", "ssoInfo changed");
    parseSsoInfo(ssoInfo);
    Intent intent = new Intent("com.garsadex.action.ACTION_SSO_INFO_UPDATED");
    SFApplication.getContext().sendBroadcast(intent);
  }

  /**
   * Resets the flag and both maps first, so a null or empty string leaves no entries. A missing
   * sso element clears the flag; a parse error is logged and the flag stays true.
   */
  private void parseSsoInfo(String ssoInfoString) {
    hasSsoInfo = !TextUtils.isEmpty(ssoInfoString);
    ssoInfo.clear();
    ssoH5Info = new HashMap<>();
    if (!hasSsoInfo) {
      return;
    }

    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      try {
        // Rejects DOCTYPE declarations where the parser supports this feature.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      } catch (ParserConfigurationException ignored) {
        // feature not supported by this parser
      }
      factory.setExpandEntityReferences(false);
      DocumentBuilder db = factory.newDocumentBuilder();
      ByteArrayInputStream stream =
          new ByteArrayInputStream(ssoInfoString.getBytes(CharsetConstants.UTF8));
      Document document = db.parse(stream);
      NodeList ssoElementList = document.getElementsByTagName("sso");

      if (ssoElementList == null || ssoElementList.getLength() <= 0) {
        hasSsoInfo = false;
        return;
      }

      Node ssoElementNode = ssoElementList.item(0);
      NodeList childNodes = ssoElementNode.getChildNodes();
      int count = childNodes.getLength();

      // Only direct children named app are read; whitespace text nodes are named #text and
      // skipped.
      for (int i = 0; i < count; i++) {
        Node appElementNode = childNodes.item(i);
        if ("app".equals(appElementNode.getNodeName())) {
          parseAppNode(appElementNode);
        }
      }
    } catch (Exception e) {
      Log.logErrorThrowable("SsoInfoManager", "parseSsoInfo failed", e);
    }
  }

  /**
   * If sso_id or sso_info repeats, the last wins; no id skips the app. Example: sso_id h5_a with
   * sso_info x puts h5_a→x in the H5 map.
   */
  private void parseAppNode(Node appNode) {
    String ssoId = null;
    String appSsoInfo = null;

    NodeList nodeList = appNode.getChildNodes();
    int count = nodeList.getLength();
    for (int i = 0; i < count; i++) {
      Node node = nodeList.item(i);
      String nodeName = node.getNodeName();
      if ("sso_id".equals(nodeName)) {
        ssoId = node.getTextContent();
      } else if ("sso_info".equals(nodeName)) {
        appSsoInfo = node.getTextContent();
      }
    }

    if (TextUtils.isEmpty(ssoId)) {
      return;
    }

    // Ids starting with "h5_" go to the H5 map
    if (ssoId.startsWith("h5_")) {
      ssoH5Info.put(ssoId, appSsoInfo);
    } else {
      ssoInfo.put(ssoId, appSsoInfo);
    }
  }
}
