/*
 * Process-wide store of single-sign-on items. loadSsoItems requests a page through
 * VpnConfigLoader, removes all whitespace, cuts out the ssoStore array and turns each object in it
 * into an SsoItem, keeping only REMOTEAPP entries. changeSsoInfo posts a new account and password
 * for chosen items and, on a reply of 0, writes the new account into those items. Items are
 * addressed by list index, so changeSsoInfo depends on a prior load and on indexes taken from the
 * current list.
 */
package com.garsadex.vpn.client.service.setting;

import com.garsadex.vpn.client.service.cache.VpnConfigLoader;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SsoManager
{
      /**
       * Created lazily under the synchronized getInstance; ssoItems stays null until loadSsoItems
       * runs.
       */
      private static SsoManager instance = null;
      private ArrayList<SsoItem> ssoItems = null;

      public static synchronized SsoManager getInstance()
      {
            if (instance == null)
            {
                  instance = new SsoManager();
            }

            return instance;
      }

      public boolean hasSsoItems()
      {
            if (ssoItems == null || ssoItems.size() == 0)
            {
                  return false;
            }

            return true;
      }

      public ArrayList<SsoItem> getSsoItems()
      {
            // Returns the manager's own list, so a caller's changes show here; null before the
            // first load.
            return ssoItems;
      }

      public int changeSsoInfo(String newAccount, String newPwd, ArrayList<Integer> selectItems)
      {
            int ret = -1;

            Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("ssoName", newAccount);
            requestParams.put("ssoPwd", newPwd);
            // selectItems holds indexes into ssoItems, not rcIds: [2, 0] sends len "2", rcId_0
            // from item 2 and rcId_1 from item 0.
            int count = selectItems.size();

            requestParams.put("len", count + "");
            for (int i = 0; i < count; i++)
            {
                  requestParams.put("rcId_" + i, ssoItems.get(selectItems.get(i)).rcId + "");
            }

            String data = (String) VpnConfigLoader.getInstance().requestWithMethod(
                        "/por/chgSsoInfo.csp?type=cs", requestParams, "POST");
            if (data != null)
            {
                  data = data.trim().replaceAll("\\r", "").replaceAll("\\n", "");
                  // Only a reply of plain digits, after trimming and dropping CR and LF, counts;
                  // anything else, or no reply, leaves -1. A digit string too long for an int
                  // makes parseInt throw.
                  if (data.matches("^\\d+$"))
                  {
                        ret = Integer.parseInt(data);
                        // Local accounts change only on reply 0; any other number is returned
                        // without touching the items.
                        if (ret == 0)
                        {
                              for (Integer item : selectItems)
                              {
                                    ssoItems.get(item).account = newAccount;
                              }
                        }
                  }
            }
            return ret;
      }

      public void loadSsoItems()
      {
            // The list is replaced before the request, so a failed load leaves an empty list
            // rather than the previous items.
            ssoItems = new ArrayList<SsoItem>();

            try
            {
                  String requestUrl = "/por/perssoinfo.csp?type=cs";
                  VpnConfigLoader vpnConfigLoader = VpnConfigLoader.getInstance();
                  Object responseData = null;

                  //查询所有单点登陆数据
                  responseData = vpnConfigLoader.requestWithParams(requestUrl, null);

                  // Stripping all whitespace is why the patterns below contain no spaces
                  // ("varssoStore=["); it also removes spaces inside names and accounts.
                  String pageContent = Pattern.compile("\\s|\t|\r|\n").matcher((String) responseData)
                              .replaceAll("");

                  // The greedy group runs up to the last "];varobjTable" in the page.
                  String matchStr = "varssoStore=\\[(.*)\\];varobjTable";
                  Pattern pattern = Pattern.compile(matchStr);
                  Matcher matcher = pattern.matcher(pageContent);

                  //从整个页面内容中查找单点登陆数据相关内容
                  if (!matcher.find())
                  {
                        Log.logError("SsoSetting", "matcher find failed");
                  }
                  else
                  {
                        String SSO_ITEMS = matcher.group(1);

                        //部分匹配有{id:"..."}这样的内容
                        String REG = "\\{id:\"(.*?)\",name:\"(.*?)\",account:\"(.*?)\",type:\"(.*?)\",service:\"(.*?)\"\\}";
                        // Reluctant groups stop at each closing quote; fields must appear in
                        // exactly the order id, name, account, type, service, or the object is not
                        // matched.
                        pattern = Pattern.compile(REG);
                        matcher = pattern.matcher(SSO_ITEMS);

                        //将所有配置都保存
                        while (matcher.find())
                        {
                              SsoItem item = new SsoItem(this);

                              // A non-numeric id or type throws; the catch below logs it, and
                              // items added before it stay in the list.
                              item.rcId = Integer.parseInt(matcher.group(1));
                              item.rcName = matcher.group(2);
                              item.account = matcher.group(3);
                              item.rcType = Integer.parseInt(matcher.group(4));
                              item.service = matcher.group(5);

                              //单点登录页面中仅显示REMOTEAPP
                              if (item.service.equalsIgnoreCase("REMOTEAPP"))
                              {
                                    ssoItems.add(item);
                              }
                        }
                  }
            }
            catch (Exception e)
            {
                  // Also reached for a null or non-String response, which leaves the list empty.
                  Log.logErrorThrowable("SsoSetting", "", e);
            }
      }
}
