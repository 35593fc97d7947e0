/*
 * Copies a row checkbox's state into the SsoItem it was bound to, so the selection lives in the
 * item and survives row recycling. SsoAccountAdapter sets a new listener on every bind.
 */
package com.garsadex.vpn.client.phone.setting;

import android.widget.CompoundButton;

import com.garsadex.vpn.client.service.setting.SsoItem;

class SsoCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    
    SsoCheckedChangeListener(final SsoAccountAdapter parent,
            final SsoItem account) {
        this.parent = parent;
        this.account = account;
    }
    
    final SsoAccountAdapter parent;
    final SsoItem account;
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        account.selected = isChecked;
    }

}
