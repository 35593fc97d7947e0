/*
 * Holds the single AuthorManager, built when this class is first initialized.
 */
package com.garsadex.vpn.client.service.auth;

final class AuthorManagerHolder {

    static final AuthorManager instance;

    static {
        instance = new AuthorManager();
    }
}
