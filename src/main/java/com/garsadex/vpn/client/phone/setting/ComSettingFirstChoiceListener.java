package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

class ComSettingFirstChoiceListener implements DialogInterface.OnClickListener {
    final RemoteComSettingActivity activity;

    ComSettingFirstChoiceListener(RemoteComSettingActivity remoteComSettingActivity) {
        this.activity = remoteComSettingActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The raw clicked position is saved, so the order of the dialog's choices fixes the stored
        // value.
        this.activity.saveLossyCompression(i);
        this.activity.lossyItem.summary = this.activity.getLossyLabel();
        this.activity.adapter.notifyDataSetChanged();
        dialogInterface.dismiss();
    }
}
