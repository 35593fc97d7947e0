/*
 * Dialog button handler that does what WifiConfirmListener does and also resumes the last transfer
 * tasks. The "check_wifi" preference is written and the flag cleared before the resume runs.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.TransferFM;

class WifiResumeListener implements DialogInterface.OnClickListener {
    final EsTransferBroadReciver receiver;
    final CheckBox checkBox;
    
    WifiResumeListener(EsTransferBroadReciver receiver, CheckBox checkBox) {
        this.receiver = receiver;
        this.checkBox = checkBox;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A checked box stores 0 and an unchecked box stores 1.
        int value = checkBox.isChecked() ? 0 : 1;
        EasyFileUtils.putSharedInt(receiver.context, "check_wifi", value);
        receiver.blMsgBox = false;
        // initContext is called on the TransferFM singleton with the receiver's context, and
        // resumeLastAllTask is called on the object it returns.
        TransferFM.getInstance().initContext(receiver.context).resumeLastAllTask();
        dialog.dismiss();
    }
}
