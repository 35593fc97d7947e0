/*
 * Chooses and schedules the record task for a DeleteMobileIdHelper. Message 0 tests
 * EMMUtils.isAWorkInstalled and sends 2 when it is true or 3 when it is false on helper.mHandler.
 * Message 2 then creates a ReportMobileIdTask and message 3 a CheckStatusTask, and each is stored
 * in mPostTask and posted. Message 1 removes mPostTask from helper.mHandler.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.vpn.client.service.emm.EMMUtils;

final class DeleteMobileIdHandler extends Handler {
    final DeleteMobileIdHelper helper;

    public DeleteMobileIdHandler(DeleteMobileIdHelper helper,
            Looper looper) {
        super(looper);
        this.helper = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            if (EMMUtils.isAWorkInstalled(this.helper.mContext)) {
                this.helper.mHandler
                        .sendEmptyMessage(2);
            } else {
                this.helper.mHandler
                        .sendEmptyMessage(3);
            }
            return;

        // Cases 2 and 3 store the task in mPostTask, so message 1 can remove it, and post it.
        case 2:
            this.helper.mPostTask = new ReportMobileIdTask(this.helper);
            // The task is posted on this handler, and case 1 removes it from helper.mHandler, so
            // the removal only cancels it when the two are the same handler.
            post(this.helper.mPostTask);
            break;

        case 3:
            this.helper.mPostTask = new CheckStatusTask(this.helper);
            post(this.helper.mPostTask);
            break;

        case 1:
            this.helper.mHandler.removeCallbacks(this.helper.mPostTask);
            break;
        default:
            super.handleMessage(msg);
        }
    }

}
