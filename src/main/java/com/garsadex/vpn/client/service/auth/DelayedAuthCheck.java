/*
 * Runnable posted by AuthorManager.delayedCheck that asks the AWork interface to log out, passing
 * false and true.
 */
package com.garsadex.vpn.client.service.auth;

import com.garsadex.vpn.client.awork.AWorkAppState;

class DelayedAuthCheck implements Runnable {

    final AuthorManager authorManager;

    DelayedAuthCheck(AuthorManager authorMan) {
        authorManager = authorMan;
    }

    @Override
    public void run() {
        AWorkAppState.getInstance().getAWorkInterface().logout(false, true);
    }
}
