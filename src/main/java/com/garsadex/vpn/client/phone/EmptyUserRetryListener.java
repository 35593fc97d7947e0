/*
 * Button handler for the empty-account alert. It reaches the auth activity through the login
 * listener that created it and calls finishView.
 */
package com.garsadex.vpn.client.phone;

import android.content.DialogInterface;

class EmptyUserRetryListener implements DialogInterface.OnClickListener {

    final LoginClickListener parent;

    EmptyUserRetryListener(LoginClickListener listener) {
        parent = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.finishView();
    }
}
