package com.garsadex.vpn.client.update;

// update mode for connect state
public enum UpdateMode
{
    UpdateModeNone,         // none update
    UpdateModeExclusive,    // exclusive mode
    UpdateModeNoExclusive,  // no-exclusive mode
};
