/*
 * Frees the client's token in UpdateManager on the main thread, printing any exception's stack
 * trace instead of letting it reach the handler.
 */
package com.garsadex.vpn.client.update;

class CancelUpdateTask implements Runnable {
    final AutoUpdateClient client;

    CancelUpdateTask(AutoUpdateClient updateClient) {
        client = updateClient;
    }

    @Override
    public void run() {
        try {
            UpdateManager.getInstance().cancelUpdate(client.updateToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
