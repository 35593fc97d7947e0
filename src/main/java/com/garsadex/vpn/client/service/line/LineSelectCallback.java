/*
 * Receives a selected line, or an integer error code on failure.
 */
package com.garsadex.vpn.client.service.line;

public interface LineSelectCallback {
    void onSelectSuccess(LineInfo line);

    void onSelectFailed(int error);

}
