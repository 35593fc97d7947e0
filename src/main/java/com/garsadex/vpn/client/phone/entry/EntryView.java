package com.garsadex.vpn.client.phone.entry;

import com.garsadex.vpn.client.service.ticket.TicketAuthMode;

/**
 * UI callbacks from the presenter, which calls them only while the view is attached.
 */
public interface EntryView {

    /**
     * Show config information on UI
     *
     * @param mode the local ticket auth mode
     */
    void showLocalConfig(TicketAuthMode mode);

    /**
     * Start normal process when vpn info not found
     */
    void showStartNormal();

    /**
     * Show auth failed information
     */
    void showAuthFailed();
}
