package com.garsadex.vpn.client.service.auth;

/**
 * Login kinds that AuthManager runs without user input.
 */
public enum AuthType {
    AUTH_TYPE_TICKET,
    AUTH_TYPE_TWFID,
}
