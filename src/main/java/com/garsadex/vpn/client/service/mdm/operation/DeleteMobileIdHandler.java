package com.garsadex.vpn.client.service.mdm.operation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.vpn.client.service.emm.EMMUtils;

/**
 * Message 0 chooses the next step: 2 when isAWorkInstalled is true, otherwise 3. Message 1 removes
 * the pending postTask.
 */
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
            if (EMMUtils.isAWorkInstalled(this.helper.context)) {
                this.helper.handler
                        .sendEmptyMessage(2);
            } else {
                this.helper.handler
                        .sendEmptyMessage(3);
            }
            // Message 0 only forwards and never touches postTask.
            return;

        // Cases 2 and 3 only store the task in postTask; this handler does not post it.
        case 2:
            this.helper.postTask = new ReportMobileIdTask(this.helper);
            break;

        case 3:
            this.helper.postTask = new CheckStatusTask(this.helper);
            break;

        case 1:
            this.helper.handler.removeCallbacks(this.helper.postTask);
            break;
        default:
            super.handleMessage(msg);
        }
    }

}
