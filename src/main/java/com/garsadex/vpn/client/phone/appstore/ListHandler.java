/*
 * Main-looper handler fed by requestItemUpdate: it reads a row position from arg1 and has the
 * adapter toggle that row's description.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ListHandler extends Handler {
    final AppStoreAdapter adapter;

    ListHandler(AppStoreAdapter adapter, Looper looper) {
        super(looper);
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        int position = msg.arg1;
        adapter.toggleDescription(position);
    }
}
