/*
 * Forwards a click to the PptpVisitor helper's openL2tpHelp, passing the L2TP help activity; the
 * listener keeps no other state.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

import com.garsadex.vpn.client.service.connection.PptpVisitor;

class L2tpHelpActionListener implements View.OnClickListener {

    final L2TPHelpActivity activity;
    final PptpVisitor helper;

    L2tpHelpActionListener(L2TPHelpActivity activity, PptpVisitor helper) {
        this.activity = activity;
        this.helper = helper;
    }

    @Override
    public void onClick(View view) {
        helper.openL2tpHelp(activity);
    }
}
