/*
 * Forwards a click on the select-all control to the activity's selectAllFile method.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {

    final EsBaseFileActivity activity;

    SelectAllClickListener(EsBaseFileActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectAllFile();
    }
}
