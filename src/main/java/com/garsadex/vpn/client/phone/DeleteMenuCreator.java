/*
 * Builds the swipe menu for a certificate row in CertManageActivity. The menu has one item with
 * the delete background colour and icon, 80 dp wide, which the activity's dp2px converts to
 * pixels. As the only item, it sits at index 0 of the menu.
 */
package com.garsadex.vpn.client.phone;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.garsadex.vpn.client.awork.std.R;

class DeleteMenuCreator implements SwipeMenuCreator {
    final CertManageActivity activity;

    DeleteMenuCreator(CertManageActivity certManageActivity) {
        this.activity = certManageActivity;
    }

    @Override // com.baoyz.swipemenulistview.SwipeMenuCreator
    public void create(SwipeMenu swipeMenu) {
        SwipeMenuItem swipeMenuItem = new SwipeMenuItem(this.activity);
        swipeMenuItem.setBackground(R.color.swipe_delete_icon_bg);
        swipeMenuItem.setIcon(R.drawable.ic_swipe_delete);
        swipeMenuItem.setWidth(this.activity.dp2px(80));
        swipeMenu.addMenuItem(swipeMenuItem);
    }
}
