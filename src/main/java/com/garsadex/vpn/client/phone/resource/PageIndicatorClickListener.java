/*
 * Click handler for page indicator dots. Each dot's Integer tag holds its page number; clicking
 * scrolls the layout to that page and redraws the dots from the layout's current screen.
 */
package com.garsadex.vpn.client.phone.resource;

import android.view.View;

class PageIndicatorClickListener implements View.OnClickListener
{
	final PageControlView	pageControl;

	PageIndicatorClickListener( PageControlView pageControl )
	{
		this.pageControl = pageControl;
	}

	@Override
	public void onClick( View v )
	{
		int pageNumber = ( Integer ) v.getTag();
		// Tags outside the child range are ignored, so a dot whose page no longer exists causes no
		// scroll.
		if ( 0 <= pageNumber && pageNumber < pageControl.scrollLayout.getChildCount() )
		{
			pageControl.scrollLayout.snapToScreen( pageNumber );
			pageControl.drawPageDots( pageControl.scrollLayout.getmCurScreen() );
		}
	}
}
