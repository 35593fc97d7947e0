/*
 * Password policy outcomes: none, expiring soon, or a change is required.
 */
package com.garsadex.vpn.client.model.svpn;

public enum PasswordStrategy {
	/** 无密码策略 */
	NONE,
	/** 密码将要过期 */
	PASSWORD_WILL_EXPIRE,
	/** 密码已经过期 */
	PASSWORD_MUST_CHANGE;
}
