/*
 * Builds the swipe menu for each address history row with one delete item, whose background
 * colour, icon and width come from app resources.
 */
package com.garsadex.vpn.client.phone;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.garsadex.vpn.client.awork.std.R;

class SwipeDeleteMenuCreator implements SwipeMenuCreator {

    final VpnAddressHistoryFragment fragment;

    SwipeDeleteMenuCreator(VpnAddressHistoryFragment vpnAddressHistoryFragment) {
        fragment = vpnAddressHistoryFragment;
    }

    @Override
    public void create(SwipeMenu swipeMenu) {
        SwipeMenuItem deleteItem = new SwipeMenuItem(
                fragment.getActivity().getApplicationContext());

        deleteItem.setBackground(R.color.swipe_delete_icon_bg);
        deleteItem.setIcon(R.drawable.ic_swipe_delete);
        // The fragment's dpToPx turns the 80 dp width into the pixel value that setWidth receives.
        deleteItem.setWidth(fragment.dpToPx(80));

        swipeMenu.addMenuItem(deleteItem);
    }
}
