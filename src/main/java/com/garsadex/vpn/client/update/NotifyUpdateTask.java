/*
 * Shows the update notice and then frees the token, closing a finished download pass.
 */
package com.garsadex.vpn.client.update;

class NotifyUpdateTask implements Runnable {
    final AutoUpdateClient client;

    NotifyUpdateTask(AutoUpdateClient updateClient) {
        client = updateClient;
    }

    @Override
    public void run() {
        client.showUpdateNotification();
        client.cancelUpdate();
    }
}
