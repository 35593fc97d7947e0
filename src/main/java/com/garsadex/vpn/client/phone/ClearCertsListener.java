/*
 * Confirms clearing certificates: only when deleteCertificates reports success does it wipe the
 * "certData" preferences, refresh the list and set the activity result to OK (-1).
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ClearCertsListener implements DialogInterface.OnClickListener {
    final CertManageActivity activity;

    ClearCertsListener(CertManageActivity certManageActivity) {
        this.activity = certManageActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        if (this.activity.deleteCertificates()) {
            // Mode 0 is private mode, and apply writes the cleared preferences asynchronously.
            SharedPreferences.Editor edit = this.activity.getSharedPreferences("certData", 0).edit();
            edit.clear();
            edit.apply();
            this.activity.refreshCertList();
            this.activity.setResult(-1);
        }
    }
}
