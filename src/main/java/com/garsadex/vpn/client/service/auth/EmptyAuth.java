package com.garsadex.vpn.client.service.auth;

import android.os.Bundle;

/**
 * An authentication with no login step of its own. Authentication.create(-1) gives it for logout()
 * and getLoginBundle(); authenticate() with it sends nothing and yields result -1.
 */
public class EmptyAuth extends Authentication {

    public EmptyAuth() {
        super(-1);
    }

    @Override
    protected String requestAuth(String host, Bundle extraRequest) {
        return null;
    }
}
