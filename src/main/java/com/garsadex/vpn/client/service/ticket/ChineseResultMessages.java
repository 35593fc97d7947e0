/*
 * Fills the shared result texts with Chinese strings when called.
 */
package com.garsadex.vpn.client.service.ticket;

class ChineseResultMessages {
    public static void loadChineseMessages() {
        ResultMessages.failedMessage = "失败";
        ResultMessages.successMessage = "成功";
    }
}
