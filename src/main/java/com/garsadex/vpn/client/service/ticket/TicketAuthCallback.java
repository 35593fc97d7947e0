package com.garsadex.vpn.client.service.ticket;

/**
 * TicketAuthManager calls this with true from startServices and with false when online auth does
 * not succeed.
 */
public interface TicketAuthCallback {

    /**
     * 通知票据认证结果
     *
     * @param isSuccess 认证是否成功
     */
    void onResult(boolean isSuccess);
}
