package com.garsadex.vpn.client.service.auth.task;

import android.os.Bundle;

import com.garsadex.vpn.client.service.mdm.MdmService2;

public class AuthOptions {
    private Bundle extras;
    private MdmService2 mdmService;
    private boolean enabled;

    /**
     * Each constructor leaves the other's fields unset: extras and mdmService stay null, or
     * enabled stays false.
     */
    public AuthOptions(Bundle extras, MdmService2 mdmService) {
        this.extras = extras;
        this.mdmService = mdmService;
    }

    public AuthOptions(boolean enabled) {
        this.enabled = enabled;
    }

    public Bundle getExtras() {
        return extras;
    }

    public MdmService2 getMdmService() {
        return mdmService;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
