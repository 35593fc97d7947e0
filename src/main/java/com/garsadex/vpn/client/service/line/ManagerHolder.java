package com.garsadex.vpn.client.service.line;

/**
 * Holds the LineSelectManager, created on first use.
 */
class ManagerHolder {
    static final LineSelectManager instance = new LineSelectManager();
}
