package com.garsadex.vpn.client.service.auth.task;

import android.os.Bundle;

import com.garsadex.vpn.client.service.mdm.IMdmService;

public class AuthOptions {
    private Bundle extras;
    private IMdmService mdmService;
    private boolean enabled;

    /**
     * Each constructor leaves the other's fields unset: extras and mdmService stay null, or
     * enabled stays false.
     */
    public AuthOptions(Bundle extras, IMdmService mdmService) {
        this.extras = extras;
        this.mdmService = mdmService;
    }

    public AuthOptions(boolean enabled) {
        this.enabled = enabled;
    }

    public Bundle getExtras() {
        return extras;
    }

    public IMdmService getMdmService() {
        return mdmService;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
