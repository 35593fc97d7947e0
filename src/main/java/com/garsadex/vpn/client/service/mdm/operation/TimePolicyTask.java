/*
 * Once a minute, works out which features fall inside their configured time plans and hands the
 * result to DPMSafety. A feature counts only when its bit is set in secSettingsFlags and its saved
 * plan string covers the server time, adjusted by the stored offset.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

class TimePolicyTask implements Runnable
{
   TimePolicyTask(DPMSafety safety)
   {
      this.safety = safety;
   }

@Override
	public void run()
      {
         Log.logDebug("DPMSafety", "run TimePolicy timer task");
         // The stored offset defaults to 0 when never saved, and is passed along with the time
         // into every plan check.
         long timeOffset = EMMPrefs.getLong2(safety.context, "key.long.KEY_TIME_MIN_OFFSET_TO_GMT", 0);
         long now = TimeUtils.getServerTime(safety.context);
         Log.logDebug("DPMSafety", "current time is " + TimeUtils.formatDateTimeWithOffset(now, timeOffset));

         // Maps secSettingsFlags bits to a compact mask: 1 (dial) gives 1, 2 (SMS) gives 2, 0x1000
         // (GPS) gives 4 and 0x10000 (net) gives 8. For example, dial and GPS both inside their
         // plans give 5.
         int disableFlags = 0;
         // disable dial
         if ((safety.secSettingsFlags & 1L) != 0 &&
                TimeUtils.isWithinTimePlan(
                EMMPrefs.getString2(safety.context, "key.String.TIMEPLAN_DAIL", null), now,
                timeOffset))
         {
            disableFlags |= 1;
         }

         // disable sms
         if ((safety.secSettingsFlags & 2L) != 0 &&
                TimeUtils.isWithinTimePlan(
                EMMPrefs.getString2(safety.context, "key.String.TIMEPLAN_SMS", null), now,
                timeOffset))
         {
            disableFlags |= 2;
         }

         // disable gps
         if ((safety.secSettingsFlags & 0x1000L) != 0 &&
                TimeUtils.isWithinTimePlan(
                EMMPrefs.getString2(safety.context, "key.String.TIMEPLAN_GPS", null), now,
                timeOffset))
         {
            disableFlags |= 4;
         }
         // net
         if ((safety.secSettingsFlags & 0x10000L) != 0 &&
                TimeUtils.isWithinTimePlan(
                EMMPrefs.getString2(safety.context, "key.String.TIMEPLAN_NET", null), now,
                timeOffset))
         {
            disableFlags |= 8;
         }

         // Written before updateAllPolicies so that call sees this minute's mask.
         safety.disabledFlags = disableFlags;
         safety.updateAllPolicies();

         // Reposts itself unconditionally, so the task keeps running until it is removed from the
         // handler.
         safety.handler.postDelayed(this, 60 * 1000);


      }
      final DPMSafety safety;
}
