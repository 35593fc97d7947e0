/*
 * Immutable pair of an integer code and a message string, both set only by the constructor.
 */
package com.garsadex.vpn.client.service.timeqry;

public final class TimeQryMessage {

    public final int code;

    public final String message;

    public TimeQryMessage(int _code, String _message){
        code = _code;
        message = _message;
    }
}
