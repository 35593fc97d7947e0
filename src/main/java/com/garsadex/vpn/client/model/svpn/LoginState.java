/*
 * Stages of a login, from none through connecting to logged out.
 */
package com.garsadex.vpn.client.model.svpn;

public enum LoginState {
	NONE,
	CONNECTING,
	/** 正在认证 */
	AUTHENTICATING,
	/** 已经登录 */
	LOGGED_IN,
	/** 已经登出 */
	LOGGED_OUT;

}
