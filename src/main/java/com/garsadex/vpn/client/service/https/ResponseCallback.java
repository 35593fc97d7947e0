package com.garsadex.vpn.client.service.https;

/**
 * Receives the header text, status code and result in one call.
 */
public interface ResponseCallback {
    /**
     * 用来在连接完成后触发回调。
     * 
     * @param code
     *            http code.
     */
    int onResponse(String header, int code, HttpResponse result);
}
