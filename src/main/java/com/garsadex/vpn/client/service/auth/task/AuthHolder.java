/*
 * Holds one AuthTaskManager, created when this class is first loaded, in a static field.
 */
package com.garsadex.vpn.client.service.auth.task;

class AuthHolder {
    static final AuthTaskManager authManager = new AuthTaskManager();
}
