package com.garsadex.vpn.client.phone.setting;

/**
 * Told of each line that AppSettingManager adds to its network intercept log.
 */
public interface LogAppendListener {

    void onLogAppended(String logInfo);
}
