/*
 * Dialog button handler that clears the receiver's blMsgBox flag and stores the checkbox choice
 * under "check_wifi", then dismisses the dialog.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;

class WifiConfirmListener implements DialogInterface.OnClickListener {
    final EsTransferBroadReciver receiver;
    final CheckBox checkBox;
    
    WifiConfirmListener(EsTransferBroadReciver receiver, CheckBox checkBox) {
        this.receiver =receiver;
        this.checkBox = checkBox;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        receiver.blMsgBox = false;
        // A checked box stores 0 and an unchecked box stores 1. This is the key the transfer
        // listeners pass to showNoWifiDialog.
        int value = checkBox.isChecked() ? 0 : 1;
        EasyFileUtils.putSharedInt(receiver.context, "check_wifi", value);
        dialog.dismiss();
    }
}
