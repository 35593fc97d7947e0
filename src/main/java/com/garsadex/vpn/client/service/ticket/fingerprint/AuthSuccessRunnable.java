/*
 * Tells the dialog's listener that authentication succeeded; DialogAuthCallback posts it with a
 * 600 ms delay.
 */
package com.garsadex.vpn.client.service.ticket.fingerprint;

class AuthSuccessRunnable implements Runnable {

    final DialogAuthCallback owner;

    AuthSuccessRunnable(DialogAuthCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dialog.getListener().onAuthSuccess(owner.dialog);
    }

}
