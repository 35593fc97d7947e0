/*
 * Closes the preview activity's scale popup on click; nothing happens when the popup is absent or
 * already hidden.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {

    final EIMPreviewActivity activity;

    DismissDialogListener(EIMPreviewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.scalePopup != null && activity.scalePopup.isShowing()) {
            activity.scalePopup.dismiss();
        }
    }
}
