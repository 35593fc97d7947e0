/*
 * Maps the picked row of a choice dialog to an int through the indices array and passes it to
 * onWrongTimesChanged. It then sets qualityItem's summary to what showRootDeniedDialog returns,
 * redraws the list and closes the dialog.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

class ComSettingIntChoiceListener implements DialogInterface.OnClickListener {
    final RemoteComSettingActivity activity;
    /**
     * Parallel to the dialog rows: entry i is the value for row i, so a row index past its end
     * throws.
     */
    final int[] indices;

    ComSettingIntChoiceListener(RemoteComSettingActivity remoteComSettingActivity, int[] iArr) {
        this.activity = remoteComSettingActivity;
        this.indices = iArr;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.onWrongTimesChanged(this.indices[which]);
        this.activity.qualityItem.summary = this.activity.showRootDeniedDialog();
        this.activity.adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
