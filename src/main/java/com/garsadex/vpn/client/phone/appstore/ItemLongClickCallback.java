/*
 * Callback the adapter invokes with the entry whose action button was long-clicked.
 */
package com.garsadex.vpn.client.phone.appstore;

import android.support.annotation.NonNull;

import com.garsadex.vpn.client.service.appstore.AppEntry;

/**
 * 列表项长按
 */
public interface ItemLongClickCallback {
    void onItemLongClick(@NonNull AppEntry item);
}
