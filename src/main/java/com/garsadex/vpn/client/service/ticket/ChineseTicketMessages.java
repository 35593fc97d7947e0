/*
 * Fills every shared ticket text with its Chinese string; called from the TicketMessages static
 * initializer for a Chinese default locale.
 */
package com.garsadex.vpn.client.service.ticket;

class ChineseTicketMessages {
    public static void loadChineseMessages() {
        TicketMessages.successMessage = "成功";
        TicketMessages.invalidMobileIdMessage = "无效的手机id";
        TicketMessages.invalidAuthCodeMessage = "无效的code码";
        TicketMessages.functionDisabledMessage = "功能未开启";
        TicketMessages.unknownErrorMessage = "未知错误";
    }
}
