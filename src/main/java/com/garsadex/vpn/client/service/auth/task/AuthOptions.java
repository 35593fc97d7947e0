/*
 * Carries optional inputs for a task started through AuthTaskManager.runTask: either an extras
 * Bundle with an MDM manager, or only an enabled flag. Each constructor sets just its own fields
 * and leaves the others null or false.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.os.Bundle;

import com.garsadex.vpn.client.service.mdm.IMdmManager;

public class AuthOptions {
    private Bundle extras;
    private IMdmManager mdmService;
    private boolean enabled;

    public AuthOptions(Bundle extras, IMdmManager mdmService) {
        this.extras = extras;
        this.mdmService = mdmService;
    }

    public AuthOptions(boolean enabled) {
        this.enabled = enabled;
    }

    public Bundle getExtras() {
        return extras;
    }

    public IMdmManager getMdmService() {
        return mdmService;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
