package com.garsadex.vpn.client.phone.entry;

import com.garsadex.vpn.client.service.ticket.TicketAuthType;

/**
 * Contract the entry screen uses to drive ticket auth. The attach state set here gates every view
 * update.
 */
public interface EntryPresenter {

    /**
     * The Fragment or Activity should call this when onAttach() be called
     */
    void onAttach();

    /**
     * The Fragment or Activity should call this when onDetach() be called
     */
    void onDetach();

    /**
     * Start ticket auth
     *
     * @param authType the ticket auth type to use
     */
    void startAuth(TicketAuthType authType);
}
