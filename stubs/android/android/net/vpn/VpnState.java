/*
 * Stand-in for the hidden platform API android.net.vpn (removed after Android 4): the connection states that
 * VpnManager broadcasts in the "connection_state" extra. Only the states the app compares against are here.
 */
package android.net.vpn;

public enum VpnState {
	CONNECTING, CONNECTED, IDLE
}
