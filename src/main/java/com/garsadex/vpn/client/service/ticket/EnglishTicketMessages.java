/*
 * Fills every shared ticket text with its English string, setting the static fields that
 * TicketErrorCode.messageOf reads.
 */
package com.garsadex.vpn.client.service.ticket;

class EnglishTicketMessages {
    public static void loadEnglishMessages() {
        TicketMessages.successMessage = "Success";
        TicketMessages.invalidMobileIdMessage = "Invalid Mobile ID";
        TicketMessages.invalidAuthCodeMessage = "Invalid Auth Code";
        TicketMessages.functionDisabledMessage = "Function is disable";
        TicketMessages.unknownErrorMessage = "Unknown Error";
    }
}
