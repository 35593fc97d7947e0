/*
 * Background task that exports logs through LogActivity.exportLog and stores the returned path in
 * the activity's exportPath. It then dismisses the activity's progress dialog and shows a dialog
 * chosen by the error code.
 */
package com.garsadex.vpn.client.phone;

import android.os.AsyncTask;

class LogExportTask extends AsyncTask<Void, Void, Integer>
{
    final LogActivity activity;
    
    LogExportTask(LogActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    protected Integer doInBackground(Void... params)
    {
        return exportLog(params);
    }
    
    @Override
    protected void onPostExecute(Integer result)
    {
        showExportResult(result);
    }
    
    protected Integer exportLog(Void... params)
    {
        // A one-element array serves as an out parameter, so exportLog can return both a path and
        // an error code.
        int[] errorCode = new int[1];
        activity.exportPath = activity.exportLog(errorCode);
        return errorCode[0];
    }
    
    protected void showExportResult(Integer result)
    {
        activity.progressDialog.dismiss();
        
        // A null result or the failure code shows dialog 4, the no-sdcard code shows dialog 5, and
        // any other code shows dialog 3.
        if (result != null && activity.failureCode != (result.intValue()))
        {
            if (activity.noSdcardCode == result.intValue())
            {
                activity.showDialog(5);
            }
            else
            {
                activity.showDialog(3);
            }
        }
        else
        {
            activity.showDialog(4);
        }
    }
}
