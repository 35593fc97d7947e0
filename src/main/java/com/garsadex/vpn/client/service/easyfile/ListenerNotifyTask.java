/*
 * Runnable that hands the manager's shared list to its listener as result code 1, reading the list
 * at run time.
 */
package com.garsadex.vpn.client.service.easyfile;

 class ListenerNotifyTask implements Runnable
{
   final BaseFileManager fileManager;
   ListenerNotifyTask(BaseFileManager baseManager)
   {
     fileManager = baseManager;
   }
  public void run()
  {
	        fileManager.mListener.onResult(1, fileManager.list);
  }
}
