/*
 * Holds one VpnStatus and, when run, passes it to SettingsActivity.updateStatusView, so that a
 * status can be queued as a Runnable.
 */
package com.garsadex.vpn.client.phone.setting;

class VpnStatusRunnable implements Runnable {

    final SettingsActivity activity;

    final com.garsadex.vpn.l3vpn.service.VpnStatus status;

    VpnStatusRunnable(final SettingsActivity activity, final com.garsadex.vpn.l3vpn.service.VpnStatus status) {
        this.activity = activity;
        this.status = status;
    }

    public void run() {
        activity.updateStatusView(status);
    }

}
