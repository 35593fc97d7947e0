package com.garsadex.vpn.client.phone.setting;

/**
 * One name and value pair, shown as a single row by ServiceStateAdapter.
 */
class ServiceStateItem {
    String name;
    String value;

    ServiceStateItem(String str, String str2) {
        this.name = str;
        this.value = str2;
    }
}
