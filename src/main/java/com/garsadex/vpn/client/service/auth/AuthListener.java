package com.garsadex.vpn.client.service.auth;

/**
 * Receives AuthManager's results on the main thread.
 */
public interface AuthListener {
    void onAuthSuccess(AuthType type, AuthManager.AuthResult result);

    void onShouldNextAuth(AuthType current, AuthType next);

    void onAuthFailed(AuthType type, int code, String message);
}
