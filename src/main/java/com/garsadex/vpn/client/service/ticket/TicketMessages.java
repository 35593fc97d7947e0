/*
 * Holds the five ticket result texts read by TicketErrorCode.messageOf, filled once by locale when
 * the class first initializes.
 */
package com.garsadex.vpn.client.service.ticket;

import java.util.Locale;

class TicketMessages {
    static String successMessage;
    static String invalidMobileIdMessage;
    static String invalidAuthCodeMessage;
    static String functionDisabledMessage;
    static String unknownErrorMessage;

    // Chinese texts for any Chinese default locale, English texts otherwise
    static {
        Locale locale = Locale.getDefault();
        // Same test as in ResultMessages; e.g. locale en_CN still picks Chinese because its
        // country is CN.
        if (locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE) ||
                locale.getCountry().equals("CN") || locale.getLanguage().equals("zh") ||
                locale.getISO3Country().equals("CHN")) {
            ChineseTicketMessages.loadChineseMessages();
        } else {
            EnglishTicketMessages.loadEnglishMessages();
        }
    }
}
