/*
 * Lets a caller be told separately when a detection run begins and when it ends.
 */
package com.garsadex.vpn.client.phone;

/**
 * 侦测开始、结束的回调接口
 */
public interface DetectCallback {
    void onDetectStart();

    void onDetectStop();
}
