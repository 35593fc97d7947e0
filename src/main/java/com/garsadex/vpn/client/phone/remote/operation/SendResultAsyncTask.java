/*
 * Forwards an operation result to an IMdmManager on the AsyncTask background thread, picking one
 * of two manager calls by the action string. A null manager or a RemoteException is only logged,
 * and the task always returns null.
 */
package com.garsadex.vpn.client.phone.remote.operation;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.garsadex.vpn.client.service.mdm.IMdmManager;

public class SendResultAsyncTask extends AsyncTask<Void, Void, Void> {

    private int resultCode;
    private String action;
    private String content;
    private String extra;
    private IMdmManager mdmSender;

    /**
     * The extra value matters only on the "send.image" path, where it becomes the third argument
     * of checkAppPermission.
     */
    SendResultAsyncTask(int resultCode, String extra, String action, String content, IMdmManager mdmSender){
        this.extra = extra;
        this.resultCode = resultCode;
        this.action = action;
        this.content = content;
        this.mdmSender = mdmSender;
    }
    /**
     * Leaves extra null, so this form suits actions other than "send.image".
     */
    SendResultAsyncTask(int resultCode, String action, String content, IMdmManager mdmSender) {
        this.resultCode = resultCode;
        this.action = action;
        this.content = content;
        this.mdmSender = mdmSender;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (this.mdmSender == null) {
            com.garsadex.vpn.client.service.utils.logger.Log.logWarn("SendResultAsyncTask", "mMdmManager is null");
        } else {
            try {
                // For "send.image" the result code is ignored and a literal 0 goes out with
                // content and extra; every other action sends resultCode and content.
                if ("send.image".equals(action)) {
                    this.mdmSender.checkAppPermission(0, content, extra);
                } else {
                    this.mdmSender.checkPermission(resultCode, this.content);
                }
            } catch (RemoteException e) {
                com.garsadex.vpn.client.service.utils.logger.Log.logWarn("SendResultAsyncTask", "send result to server is fail");
            }
        }
        return null;
    }
}
