/*
 * Moves the dot indicator to each selected help page. Once scrolling rests on the last page at
 * zero offset, the activity registers its time query receiver.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.support.v4.view.ViewPager;

class RdpHelpPageListener implements ViewPager.OnPageChangeListener {
	final RdpHelpPage page;

	RdpHelpPageListener(RdpHelpPage page) {
		this.page = page;
	}

	@Override
	public void onPageSelected(int index) {
		page.dotIndicator.setSelect(index);
	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
		if (offset == 0 && index == page.pages.size() - 1)
			((RdpViewActivity) page.context).registerTimeQueryReceiver();
	}

	@Override
	public void onPageScrollStateChanged(int index) {
	}
}
