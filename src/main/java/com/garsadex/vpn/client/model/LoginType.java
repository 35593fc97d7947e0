package com.garsadex.vpn.client.model;

/**
 * The way the current session was authenticated. SvpnModel starts with LOGIN_TYPE_INITIAL and
 * compares the VPN launch mode only after a ticket login.
 */
public enum LoginType {
	/** 初始化会话 */
	LOGIN_TYPE_INITIAL,
	/** 票据认证 */
	LOGIN_TYPE_TICKET,
	/** 用户名密码等用户认证 */
	LOGIN_TYPE_USER,
	LOGIN_TYPE_INVALID;
}
