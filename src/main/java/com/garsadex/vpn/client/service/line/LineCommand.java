package com.garsadex.vpn.client.service.line;

/**
 * Why a line selection is asked for. LineSelectManager keeps at most one running task per command,
 * and reuses the cached line for CONNECT and NETWORK_CHANGE.
 */
public enum LineCommand {
    CONNECT,
    CONNECT_FAILED,
    NETWORK_CHANGE,
    LOGIN_FAILED,
    OTHER,
}
