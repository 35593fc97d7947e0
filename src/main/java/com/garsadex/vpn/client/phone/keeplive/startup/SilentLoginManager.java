/*
 * Binder interface with the single silentLogin call that StartUpService serves.
 */
package com.garsadex.vpn.client.phone.keeplive.startup;

import android.os.IInterface;

public interface SilentLoginManager extends IInterface {
	
	public void silentLogin();
}
