/*
 * Closes the detect screen when the title bar's left image is tapped; the activity's onDestroy
 * then stops the test and deletes its files.
 */
package com.garsadex.vpn.client.detect;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final DetectActivity activity;

    FinishClickListener(DetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
