/*
 * Index-change listener that redraws the page control's indicator dots for the newly selected page
 * index.
 */
package com.garsadex.vpn.client.phone.resource;

class PageChangeListener implements OnIndexChangeListener
{
	final PageControlView	pageControl;

	PageChangeListener( PageControlView pageControl )
	{
		this.pageControl = pageControl;
	}

	@Override
	public void onIndexChanged( int index )
	{
		pageControl.drawPageDots( index );
	}
}
