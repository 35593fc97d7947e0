/*
 * Stand-in for the hidden platform API android.net.vpn (removed after Android 4): the kind of VPN profile that
 * VpnManager.createVpnProfile builds. Only PPTP is used by the app.
 */
package android.net.vpn;

public enum VpnType {
	PPTP
}
