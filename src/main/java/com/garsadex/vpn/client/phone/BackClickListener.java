/*
 * View click listener that sends each click on its view to the AuthActivity's onBackPressed, so
 * the view acts like the back key.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final AuthActivity activity;

    BackClickListener(AuthActivity authActivity) {
        activity = authActivity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
