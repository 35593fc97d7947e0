/*
 * Fills the shared result texts with English strings; used for any non-Chinese default locale.
 */
package com.garsadex.vpn.client.service.ticket;

class EnglishResultMessages {
    public static void loadEnglishMessages() {
        ResultMessages.failedMessage = "Failed";
        ResultMessages.successMessage = "Success";
    }
}
