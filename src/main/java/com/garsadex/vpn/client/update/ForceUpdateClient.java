/*
 * An AutoUpdateClient that treats every required update as forced, opening the update screen
 * instead of downloading.
 */
package com.garsadex.vpn.client.update;

import android.content.Context;

public class ForceUpdateClient extends AutoUpdateClient {
    public ForceUpdateClient(Context context) {
        super(context);
    }

    @Override
    protected boolean isForceUpdate() {
        return true;
    }
}
