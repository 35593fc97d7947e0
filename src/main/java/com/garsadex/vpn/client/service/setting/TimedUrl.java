/*
 * Mutable pairing of a URL with a long time, ordered by TimedUrlComparator; toString prints both
 * as {url="...", time=...}.
 */
package com.garsadex.vpn.client.service.setting;

import java.util.Locale;

class TimedUrl
{
      public String url;
      public long   time;
      final SettingManager settingManager;

      public TimedUrl(SettingManager settingmanager, String url, long time)
      {
            settingManager = settingmanager;
            this.url = url;
            this.time = time;
      }

      public String toString()
      {
            return String.format(Locale.getDefault(), "{url=\"%s\", time=%d}", url, time);
      }
}
