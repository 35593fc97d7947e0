/*
 * Click handler that disables the clicked view, so it cannot be pressed again, and then calls the
 * presenter's onExit.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

class ResendClickListener implements View.OnClickListener {

    final AuthActivity activity;

    ResendClickListener(AuthActivity authActivity) {
        activity = authActivity;
    }

    @Override
    public void onClick(View view) {
        view.setEnabled(false);
        activity.presenter.onExit();
    }
}
