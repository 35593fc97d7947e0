/*
 * Only two constants, NORMAL and SSO_RECORDING, with no fields or behaviour.
 */
package com.garsadex.vpn.client.service.appstore;

public enum AppSyncMode {

    NORMAL,

    SSO_RECORDING;
}
