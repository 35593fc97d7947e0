/*
 * Checked exception carrying only a message, caught by TimeQryWorker when a query session ends.
 */
package com.garsadex.vpn.client.service.timeqry;

public class TimeQryException extends Exception {
    public TimeQryException(String error){
        super(error);
    }
}
