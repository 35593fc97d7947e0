/*
 * Dialog button handler that opens the file at a fixed path with an external activity.
 * EasyFileUtils.openFile fills the empty Intent and returns a code. Code 0 starts the activity,
 * 132 shows the missing-file toast, 133 shows the no-application toast, and any other code shows
 * nothing.
 */
package com.garsadex.vpn.client.phone.easyfile.data;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;

class OpenFileDialogListener implements DialogInterface.OnClickListener {
    final EsToolView toolView;
    final Context context;
    final String filePath;

    OpenFileDialogListener(EsToolView toolView, Context context, String filePath) {
        this.toolView = toolView;
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent openFileIntent = new Intent();
        int retOpen = EasyFileUtils.openFile(context, openFileIntent, filePath);
        // The Intent is started only on code 0.
        if (0 == retOpen) {
            context.startActivity(openFileIntent);
        } else if (132 == retOpen) {
            Toast.makeText(context, R.string.misiing_file, Toast.LENGTH_SHORT).show();
        } else if (133 == retOpen) {
            Toast.makeText(context, R.string.no_application, Toast.LENGTH_SHORT).show();
        }
    }
}
