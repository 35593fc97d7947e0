/*
 * Turns the picked row of a choice dialog into a string through the values array and saves it with
 * saveResolution. It then refreshes resolutionItem's summary and the list, and closes the dialog.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

class ComSettingStringChoiceListener implements DialogInterface.OnClickListener {
    final RemoteComSettingActivity activity;
    /**
     * Entry i holds the value for dialog row i; a row index past the end of the array throws.
     */
    final String[] values;

    ComSettingStringChoiceListener(RemoteComSettingActivity remoteComSettingActivity, String[] strArr) {
        this.activity = remoteComSettingActivity;
        this.values = strArr;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.saveResolution(this.values[which]);
        this.activity.resolutionItem.summary = this.activity.getResolutionLabel();
        this.activity.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
