package com.garsadex.vpn.client.phone.setting;

/**
 * One name and value pair, shown as a single row by ServiceStateAdapter.
 */
class ServiceStateItem {
    String name;
    String value;

    ServiceStateItem(String str, String value) {
        this.name = str;
        this.value = value;
    }
}
