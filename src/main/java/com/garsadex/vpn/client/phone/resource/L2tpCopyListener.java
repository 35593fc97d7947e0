/*
 * On click, copies the text given at construction to the clipboard through the deprecated
 * android.text.ClipboardManager. It then shows a short toast that reuses the PPTP copy-success
 * string.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;

class L2tpCopyListener implements View.OnClickListener {

    final L2TPHelpActivity activity;
    final String text;

    L2tpCopyListener(L2TPHelpActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        @SuppressWarnings("deprecation")
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(text);

        Toast.makeText(activity, R.string.pptp_copy_success, Toast.LENGTH_SHORT).show();
    }
}
