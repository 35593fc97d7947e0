/*
 * Handles a pick in a RemoteComSettingActivity choice dialog: it stores the row index through
 * saveLossyCompression, sets lossyItem's summary from getLossyLabel, redraws the list and closes
 * the dialog.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

class ComSettingFirstChoiceListener implements DialogInterface.OnClickListener {
    final RemoteComSettingActivity activity;

    ComSettingFirstChoiceListener(RemoteComSettingActivity remoteComSettingActivity) {
        this.activity = remoteComSettingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The value is saved before the label is read, so the new summary is built after the
        // choice is stored.
        this.activity.saveLossyCompression(which);
        this.activity.lossyItem.summary = this.activity.getLossyLabel();
        this.activity.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
