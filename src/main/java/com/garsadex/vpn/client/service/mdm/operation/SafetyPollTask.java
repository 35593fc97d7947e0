/*
 * Polls authorization from the database once a minute, reposting itself on the DPMSafety handler.
 * It clears the running flag once a sync returns false.
 */
package com.garsadex.vpn.client.service.mdm.operation;

class SafetyPollTask implements Runnable
{
   SafetyPollTask(DPMSafety safety)
   {
      this.safety = safety;
   }

   public void run()
   {
      if (!safety.syncAuthorizationFromDb())
      {
         safety.authorizationTaskRunning = false;
      }
      else
      {
         safety.handler.postDelayed(this, 60000L);
      }
   }
   final DPMSafety safety;

}
