/*
 * Callback that receives the address string the user picked.
 */
package com.garsadex.vpn.client.phone;

public interface AddressSelectListener {
    void onAddressSelected(String address);
}
