/*
 * Holds the two result texts that TwfidResult.messageOf returns, chosen once by locale when the
 * class first initializes.
 */
package com.garsadex.vpn.client.service.ticket;

import java.util.Locale;

class ResultMessages {
    static String failedMessage;
    static String successMessage;

    // Chinese texts for any Chinese default locale, English texts otherwise
    static {
        Locale locale = Locale.getDefault();
        // The tests short-circuit, so the first match picks Chinese; e.g. zh_TW fails the first
        // three checks but matches on language zh.
        if (locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE) ||
                locale.getCountry().equals("CN") || locale.getLanguage().equals("zh") ||
                locale.getISO3Country().equals("CHN")) {
            ChineseResultMessages.loadChineseMessages();
        } else {
            EnglishResultMessages.loadEnglishMessages();
        }
    }
}
