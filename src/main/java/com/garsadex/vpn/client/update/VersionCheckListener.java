package com.garsadex.vpn.client.update;

public interface VersionCheckListener
{
    // call when version check complete
    void onComplete(VersionResult result, String serverVersion);

    // call when version check fail
    void onFailure();

    // call when version check canceled
    void onCancel();
}
