package com.garsadex.vpn.client.service.utils;

/**
 * Work that RepeatingTimer runs on its own thread at each tick.
 */
public interface TimerCallback {
    void onTimer();
}
