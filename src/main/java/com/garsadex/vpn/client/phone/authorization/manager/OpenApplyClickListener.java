/*
 * Opens the apply screen with an explicit intent when the attached view is tapped; the manager
 * screen is not finished and stays underneath.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Intent;
import android.view.View;

class OpenApplyClickListener implements View.OnClickListener {
    final AuthorzationManagerActivity activity;

    OpenApplyClickListener(AuthorzationManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ApplyActivity.class);
        activity.startActivity(intent);
    }
}
