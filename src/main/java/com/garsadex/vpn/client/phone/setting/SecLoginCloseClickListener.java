/*
 * Button handler that closes SecLoginActivity by finishing it on each tap.
 */
package com.garsadex.vpn.client.phone.setting;

import android.view.View;

class SecLoginCloseClickListener implements View.OnClickListener {
    final SecLoginActivity activity;

    SecLoginCloseClickListener(SecLoginActivity secLoginActivity) {
        this.activity = secLoginActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
