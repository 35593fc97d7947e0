/*
 * On click, copies the text given at construction to the clipboard through the deprecated
 * android.text.ClipboardManager. It then confirms with a short toast.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;

class PptpCopyListener implements View.OnClickListener {

    final PPTPHelpActivity activity;
    final String text;

    PptpCopyListener(PPTPHelpActivity activity, String text) {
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
