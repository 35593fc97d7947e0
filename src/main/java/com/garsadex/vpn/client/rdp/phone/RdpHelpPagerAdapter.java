/*
 * Pages the help screens in page.pages. Each page's guide bitmap is loaded as the page is
 * instantiated and recycled as it is destroyed, so only pages the ViewPager currently holds keep
 * bitmaps. Position 5 has no bitmap and is only added and removed.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.garsadex.vpn.client.awork.std.R;

class RdpHelpPagerAdapter extends PagerAdapter {
	final RdpHelpPage page;

	RdpHelpPagerAdapter(RdpHelpPage page) {
		this.page = page;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity is the
		// match.
		return view == object;
	}

	@Override
	public int getCount() {
		return page.pages.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(page.pages.get(position));
		if (position != 5) {
			// The bitmap is recycled as the page leaves, and instantiateItem loads it again when
			// the page returns.
			// loadBitmap gives null when decoding ran out of memory.
			if (page.bitmaps[position] != null) {
				page.bitmaps[position].recycle();
			}
			page.bitmaps[position] = null;
			System.gc();
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// The bitmap is stored in page.bitmaps before being shown, so destroyItem can recycle it
		// later. currentView and imageView point at the last page built, which may not be the one
		// on screen.
		if (position != 5) {
			page.currentView = page.pages.get(position);
			page.bitmaps[position] = page.loadBitmap(page.guideIds[position]);
			page.imageView = (ImageView) page.currentView.findViewById(R.id.page);
			page.imageView.setImageBitmap(page.bitmaps[position]);
		}
		((ViewPager) container).addView(page.pages.get(position));
		return page.pages.get(position);
	}
}
