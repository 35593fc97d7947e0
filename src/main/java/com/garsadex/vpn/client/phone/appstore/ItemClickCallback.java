/*
 * Callback the adapter invokes with the entry whose action button was clicked.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.support.annotation.NonNull;

import com.garsadex.vpn.client.service.appstore.AppEntry;

/**
 * 列表项单击
 */
public interface ItemClickCallback {
    void onItemClick2(@NonNull AppEntry item);
}
