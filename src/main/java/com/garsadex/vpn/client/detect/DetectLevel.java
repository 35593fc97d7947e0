package com.garsadex.vpn.client.detect;

/**
 * The legend lists the levels in this declaration order.
 */
public enum DetectLevel {
    LEVEL_NORMAL,
    LEVEL_OK,
    LEVEL_NOTIFY, //注意
    LEVEL_WARN, //警告
    LEVEL_ERROR //异常
}
