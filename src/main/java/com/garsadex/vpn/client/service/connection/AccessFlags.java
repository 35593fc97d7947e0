/*
 * Holds three boolean flags for a resource: visible, secure and readOnly, all false until set.
 * Visible and secure have getters and setters, readOnly only a setter.
 */
package com.garsadex.vpn.client.service.connection;

public class AccessFlags {

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	private boolean visible;
	private boolean secure;
	private boolean readOnly;

}
