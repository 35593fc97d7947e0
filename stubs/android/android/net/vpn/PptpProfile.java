/*
 * Stand-in for the hidden platform API android.net.vpn (removed after Android 4): a PPTP profile, which adds the
 * encryption switch to the fields every profile holds.
 */
package android.net.vpn;

public class PptpProfile extends VpnProfile {
	private boolean encryptionEnabled = true;

	public void setEncryptionEnabled(boolean enabled) {
		encryptionEnabled = enabled;
	}
}
