/*
 * Stand-in for the hidden platform API android.net.vpn (removed after Android 4): a VPN profile that holds its
 * name, id and server name. The concrete profile comes from VpnManager.createVpnProfile.
 */
package android.net.vpn;

public abstract class VpnProfile {
	private String name;
	private String id;
	private String serverName;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerName() {
		return serverName;
	}
}
