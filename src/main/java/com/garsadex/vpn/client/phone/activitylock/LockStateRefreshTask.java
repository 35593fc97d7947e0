/*
 * An empty final marker class that setLocked posts on the VPN event bus.
 */
package com.garsadex.vpn.client.phone.activitylock;

public final class LockStateRefreshTask {
}
