/*
 * Orders TimedUrl objects by their time field, largest time first.
 */
package com.garsadex.vpn.client.service.setting;

import java.util.Comparator;

class TimedUrlComparator
      implements Comparator
{
      final SettingManager settingManager;

      TimedUrlComparator(SettingManager settingmanager)
      {
            super();
            settingManager = settingmanager;
      }

      public int compare(Object o1, Object o2)
      {
            // Raw Comparator, so any argument that is not a TimedUrl throws ClassCastException.
            TimedUrl timedurl = (TimedUrl) o1;
            TimedUrl timedurl1 = (TimedUrl) o2;
            return compareByTime(timedurl, timedurl1);
      }

      /**
       * Returns 1 when the second time is larger, so larger times sort earlier: times 5 and 9
       * order as 9, 5. Branches keep the result in -1..1 with no long difference cast to int.
       */
      public int compareByTime(TimedUrl timedurl, TimedUrl timedurl1)
      {
            int ret = 0;
            if (timedurl1.time > timedurl.time)
                  ret = 1;
            else
            {
                  if (timedurl1.time == timedurl.time)
                        ret = 0;
                  else
                        ret = -1;
            }
            return ret;
      }
}
