/*
 * Background task that exports LogActivity's logs to a file, uploads it and shows a dialog for the
 * outcome. uploadLog picks the target from the NOTIFY_URL pref. With no URL it calls
 * uploadBugReport; otherwise it first asks LogUploadUtils whether upload is enabled and then calls
 * uploadLog. Every path returns a numeric code that showUploadResult maps to a dialog, and the
 * exported file is deleted after an upload attempt.
 */
package com.garsadex.vpn.client.phone;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.logger.LogUploadUtils;

import java.io.File;

class LogUploadTask extends AsyncTask<Void, Void, Integer>
{
    final LogActivity host;
    
    String uploadUrl = null;
    String logPath = null;
    
    LogUploadTask(LogActivity activity)
    {
        super();
        
        host = activity;
    }
    
    @Override
    protected Integer doInBackground(Void... params)
    {
        
        return uploadLog(params);
    }
    
    @Override
    protected void onPostExecute(Integer result)
    {
        showUploadResult(result);
    }
    
    protected Integer uploadLog(Void... params)
    {
        // Starts at 1013, so an exception thrown during the upload leaves that code in place.
        int result = 1013;
        
        String mdmUrl = EMMPrefs.getStringOrNull(host, "key.String.NOTIFY_URL");
        
        if (TextUtils.isEmpty(mdmUrl))
        {
            Log.logInfo("LogActivity",
                    "Mdm url is empty, will send to 'easyapp_report'");
        }
        else
        {
            int uploadFlag = LogUploadUtils.queryLogUploadEnabled();
            // A query result of -1 returns 1013 and 0 returns 1011, both before any export; other
            // values go on to the upload.
            if (uploadFlag == -1)
            {
                return 1013;
            }
            
            if (uploadFlag == 0)
            {
                return 1011;
            }
        }
        
        int[] errorCode = new int[1];
        logPath = host.exportLog(errorCode);
        if (logPath == null)
        { // export fail
            Log.logWarn("LogActivity", "exportLog Error.");
            // The no-sdcard code is passed through so showUploadResult can show its own dialog;
            // any other export error becomes 1009.
            return errorCode[0] == host.noSdcardCode ? errorCode[0] : 1009;
        }
        
        File logPathFile = new File(logPath);
        // Returning here skips deleteLogFile, because there is no file to remove.
        if (!logPathFile.exists())
        {
            Log.logWarn("LogActivity", "No zip log");
            return 1010;
        }
        
        try
        {
            int responseCode = 0;
            
            if (TextUtils.isEmpty(mdmUrl))
            {
                responseCode = LogUploadUtils.uploadBugReport(logPathFile);
            }
            else
            {
                responseCode = LogUploadUtils.uploadLog(logPathFile);
            }
            
            // A response of -1 maps to 1013, 3 maps to 1012, and any other value, for example 200,
            // maps to 1014.
            if (responseCode == -1)
            {
                result = 1013;
                Log.logWarn("LogActivity",
                        "fail to send log, log zipfile upload error!");
            }
            else if (responseCode == 3)
            {
                result = 1012;
                Log.logWarn("LogActivity", "fail to send log, log upload failed!");
            }
            else
            {
                result = 1014;
            }
        }
        catch (Exception e)
        {
            Log.logWarnThrowable("LogActivity", "fail to send log.", e);
        }
        
        deleteLogFile();
        return result;
    }
    
    protected void showUploadResult(Integer result)
    {
        host.progressDialog.dismiss();
        
        Log.logInfo("LogActivity", "Upload result:" + result);
        // Only 1014 saves the submit info for the device id. noSdcardCode is tested before 1009,
        // and codes not matched by any branch reach dialog 1.
        if (result == 1014)
        {
            host.showDialog(2);
            host.saveSubmitInfo(host.deviceId);
        }
        else if (result == 1011)
        {
            host.showDialog(7);
        }
        else if (result == 1010)
        {
            host.showDialog(6);
        }
        else if (host.noSdcardCode == result.intValue())
        {
            host.showDialog(5);
        }
        else if (result == 1009)
        {
            host.showDialog(4);
        }
        else
        {
            host.showDialog(1);
        }
    }
    
    /**
     * Runs only after an upload attempt; the result of delete is not checked.
     */
    private void deleteLogFile()
    {
        if (logPath != null)
        {
            File f = new File(logPath);
            f.delete();
        }
    }
}
