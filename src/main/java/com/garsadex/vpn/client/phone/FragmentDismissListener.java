/*
 * Click handler that closes the address history fragment by calling its dismiss method.
 */
package com.garsadex.vpn.client.phone;

import android.view.View;

class FragmentDismissListener implements View.OnClickListener {

    final VpnAddressHistoryFragment fragment;

    FragmentDismissListener(VpnAddressHistoryFragment vpnAddressHistoryFragment) {
        fragment = vpnAddressHistoryFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.dismiss();
    }
}
