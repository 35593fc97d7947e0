/*
 * One row of ServiceStateAdapter: a label and its value, both shown exactly as given.
 */
package com.garsadex.vpn.client.phone.setting;

class ServiceStateItem {
    String name;
    String value;

    ServiceStateItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
