/*
 * Caches one sheet row's text view and background layout, so getView skips repeated lookups.
 */
package com.garsadex.vpn.client.service.utils.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

class SheetViewHolder {
    final SheetAdapter adapter;
    LinearLayout layout;
    TextView textView;

    SheetViewHolder(SheetAdapter adapter1) {
        adapter = adapter1;
    }
}
