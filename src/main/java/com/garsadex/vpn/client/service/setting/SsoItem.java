/*
 * One single-sign-on entry filled in by SsoManager.loadSsoItems: numeric id and type, name,
 * account and service, plus a selected flag.
 */
package com.garsadex.vpn.client.service.setting;

public class SsoItem
{
      public int    rcId;
      public String rcName;
      public String account;
      public int    rcType;
      public String service;
      public boolean selected;
      final SsoManager ssoManager;

      public SsoItem(SsoManager ssomanager)
      {
            ssoManager = ssomanager;
            // -1 ids and empty strings mark an entry not yet filled; toString lists every field.
            rcId = -1;
            rcName = "";
            account = "";
            rcType = -1;
            service = "";
            selected = false;
      }

      public String toString()
      {
            String item_info = "rcId = " + rcId;
            item_info += ", rcName = " + rcName;
            item_info += ", account = " + account;
            item_info += ", rcType = " + rcType;
            item_info += ", service = " + service;
            item_info += ", selected = " + selected;
            return item_info;
      }
}
