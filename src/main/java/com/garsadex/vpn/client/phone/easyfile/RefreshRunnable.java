package com.garsadex.vpn.client.phone.easyfile;

/**
 * Calls the activity's refresh on whatever thread runs this runnable.
 */
class RefreshRunnable implements Runnable {

    final ProgramCounterTask owner;

    RefreshRunnable(ProgramCounterTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.refresh();
    }

}
