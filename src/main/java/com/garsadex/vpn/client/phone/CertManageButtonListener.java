/*
 * Forwards a view click to CertManageActivity.onButtonClicked, so any button given this listener
 * triggers the same activity action.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

class CertManageButtonListener implements View.OnClickListener {
    final CertManageActivity activity;

    CertManageButtonListener(CertManageActivity certManageActivity) {
        this.activity = certManageActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.onButtonClicked();
    }
}
