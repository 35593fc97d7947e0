package com.garsadex.vpn.client.service.setting;

import java.util.Locale;

/**
 * A URL paired with a time value; TimedUrlComparator orders these by time.
 */
class TimedUrl
{
      public String url;
      public long   time;
      final SettingManager settingManager;

      public TimedUrl(SettingManager settingmanager, String str, long l)
      {
            settingManager = settingmanager;
            url = str;
            time = l;
      }

      public String toString()
      {
            return String.format(Locale.getDefault(), "{url=\"%s\", time=%d}", url, time);
      }
}
