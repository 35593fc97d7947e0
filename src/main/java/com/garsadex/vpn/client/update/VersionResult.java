package com.garsadex.vpn.client.update;

// version check result
public enum VersionResult
{
    VERSION_OK,             // dont' need to update
    VERSION_FAIL,           // version check fail
    VERSION_MUST_UPDATE,    // must update
    VERSION_SERVER_LOWER,   // server version is lower, needn't to update
};
