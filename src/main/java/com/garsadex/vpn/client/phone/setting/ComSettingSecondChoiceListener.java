/*
 * Handles a pick in a RemoteComSettingActivity choice dialog: it stores the row index through
 * saveStreamMerge, sets mergeItem's summary from getMergeLabel, redraws the list and closes the
 * dialog.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

class ComSettingSecondChoiceListener implements DialogInterface.OnClickListener {
    final RemoteComSettingActivity activity;

    ComSettingSecondChoiceListener(RemoteComSettingActivity remoteComSettingActivity) {
        this.activity = remoteComSettingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The value is saved before the label is read, so the new summary is built after the
        // choice is stored.
        this.activity.saveStreamMerge(which);
        this.activity.mergeItem.summary = this.activity.getMergeLabel();
        this.activity.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
