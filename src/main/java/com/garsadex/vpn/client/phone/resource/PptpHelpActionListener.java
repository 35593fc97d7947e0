/*
 * Forwards a click to the PptpVisitor helper's openHelp, passing the PPTP help activity; the
 * listener keeps no other state.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

import com.garsadex.vpn.client.service.connection.PptpVisitor;

class PptpHelpActionListener implements View.OnClickListener {

    final PPTPHelpActivity activity;
    final PptpVisitor helper;

    PptpHelpActionListener(PPTPHelpActivity activity, PptpVisitor helper) {
        this.activity = activity;
        this.helper = helper;
    }

    @Override
    public void onClick(View view) {
        helper.openHelp(activity);
    }
}
