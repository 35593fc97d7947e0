/*
 * Any button on the upload error dialog calls recycleActivity on the preview activity; which
 * button was pressed is ignored.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.content.DialogInterface;

class UploadErrorClickListener implements DialogInterface.OnClickListener {

    final EIMPreviewActivity activity;

    UploadErrorClickListener(EIMPreviewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.recycleActivity();
    }
}
