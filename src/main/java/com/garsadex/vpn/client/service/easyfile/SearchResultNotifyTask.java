/*
 * Runnable that hands a search list, fixed at construction, to the manager's listener as result
 * code 1; the manager's shared list is not used.
 */
package com.garsadex.vpn.client.service.easyfile;

import java.util.ArrayList;

 class SearchResultNotifyTask implements Runnable
{
  final BaseFileManager fileManager;
  final ArrayList fileList;
  SearchResultNotifyTask(BaseFileManager manager,ArrayList arraylist)
  {
    fileManager = manager;
  fileList = arraylist;

  }

    public void run()
    {
        fileManager.mListener.onResult(1, fileList);
    }
}
