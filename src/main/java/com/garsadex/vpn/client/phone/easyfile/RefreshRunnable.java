package com.garsadex.vpn.client.phone.easyfile;

/**
 * Refreshes the activity's session badge on whatever thread runs this runnable.
 */
class RefreshRunnable implements Runnable {

    final ProgramCounterTask owner;

    RefreshRunnable(ProgramCounterTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.refreshProgramState();
    }

}
