package com.garsadex.vpn.client.service.auth;

/**
 * Answer of the EMM authorization check: the result code (negative on failure), the interval of
 * the next check in minutes and the authorization rank.
 */
public class AuthorizationResult {
    public int code;
    public final int interval;
    public final int rank;

    public AuthorizationResult(int code, int interval, int rank) {
        this.code = code;
        this.interval = interval;
        this.rank = rank;
    }
}
