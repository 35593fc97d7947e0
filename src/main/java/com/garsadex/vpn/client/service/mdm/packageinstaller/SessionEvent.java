/*
 * Immutable pair of an install session id and a status code, posted on the event bus.
 */
package com.garsadex.vpn.client.service.mdm.packageinstaller;

public class SessionEvent {
    public final int sessionId;
    public final int status;

    public SessionEvent(int sessionId, int status) {
        this.sessionId = sessionId;
        this.status = status;
    }
}
