package com.garsadex.vpn.client.service.mdm.packageinstaller;

/**
 * Interface used to indicate events during the install process.
 */
interface InstallStatusCallback {

    /**
     * Signals that the staging portion of the installation is in a new state.
     * Values are as follows: INSTALLING (0) - install started,
     * FAILED (-1) - install failed or was cancelled.
     *
     * @param resultCode int describing the current result of the staging portion of the install.
     *                   For details, see above table.
     */
    void onInstallResult(int resultCode);
}
