package com.garsadex.vpn.client.detect.vo;

/**
 * 连接状态。
 */
public enum ConnectStatus {
    UNKNOWN,     // 未确定
    CONNECTING,  // 正在连接
    CONNECTED,   // 连接成功
    /**
     * statusText shows this as "FAILED". Only CONNECTED is rated LEVEL_OK.
     */
    DISCONNECT,  // 连接失败
    CANCELLED,   // 取消
}
