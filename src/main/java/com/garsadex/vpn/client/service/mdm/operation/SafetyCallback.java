/*
 * Turns a two-flag state change into DPMSafety success or failure notifications. It reports code 4
 * for the first flag and then code 2 for the second.
 */
package com.garsadex.vpn.client.service.mdm.operation;

class SafetyCallback implements PolicyChangeListener
{
   SafetyCallback(DPMSafety safety)
   {
      this.safety = safety;
   }

   @Override
   public void onStateChanged(boolean bit4, boolean bit2)
   {
      if (bit4)
      {
         safety.notifySuccess(4);
      }
      else
      {
         safety.notifyFailure(4);
      }

      if (bit2)
      {
         safety.notifySuccess(2);
      }
      else
      {
         safety.notifyFailure(2);
      }
   }
   final DPMSafety safety;
}
