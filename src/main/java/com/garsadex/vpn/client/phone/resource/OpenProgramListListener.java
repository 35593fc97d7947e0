/*
 * Click handler that starts ProgramListActivity from the favorite screen through an explicit
 * intent that carries no extras.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Intent;
import android.view.View;

class OpenProgramListListener implements View.OnClickListener {
    private final FavoriteActivity activity;

    OpenProgramListListener(FavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ProgramListActivity.class);
        this.activity.startActivity(intent);
    }
}
