/*
 * Runnable that runs the erase steps of a SecureDataCleaner in a fixed order and logs the start
 * and end.
 */
package com.garsadex.vpn.client.service.mdm;

import com.garsadex.vpn.client.service.utils.logger.Log;

class SecureDataClearTask implements Runnable
{
    final SecureDataCleaner dataCleaner;

    SecureDataClearTask(SecureDataCleaner dataCleaner)
    {
        this.dataCleaner = dataCleaner;
    }

    public void run()
    {
        Log.logInfo("SecureDataClear", "### clear secure data begin ###");
        // Other packages' secure data and the shared-storage folders are cleared first.
        // clearAppUserData comes last because it removes this app's own state and, on its manual
        // path, ends with killProcess.
        dataCleaner.clearSecureApps();
        dataCleaner.clearIsofsDirs();
        dataCleaner.clearDownloadDir();
        dataCleaner.clearAppUserData();

        Log.logInfo("SecureDataClear", "### clear secure data success ###");
    }
}
