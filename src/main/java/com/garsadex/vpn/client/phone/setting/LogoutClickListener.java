/*
 * Logout confirmation button that dismisses the dialog, asks the app-wide AWork interface to log
 * out and then finishes SettingsActivity.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.DialogInterface;

import com.garsadex.vpn.client.awork.AWorkAppState;

class LogoutClickListener implements DialogInterface.OnClickListener {

    LogoutClickListener(final SettingsActivity activity) {
        this.activity = activity;
    }

    final SettingsActivity activity;

    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before finish() so that its window is not left attached to a
        // finishing activity.
        dialog.dismiss();

        final AWorkAppState appState = AWorkAppState.getInstance();
        appState.getAWorkInterface().logout(false, true);
        activity.finish();
    }

}
