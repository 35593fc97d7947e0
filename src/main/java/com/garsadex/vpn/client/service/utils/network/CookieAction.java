/*
 * Names the two cookie-handling choices described beside each constant.
 */
package com.garsadex.vpn.client.service.utils.network;

public enum CookieAction {
    COPY_GLOBAL_COOKIES, //!< 复制全局的cookies
    CLEAR_EXIST_COOKIES; //!< 清除现有cookies
}
