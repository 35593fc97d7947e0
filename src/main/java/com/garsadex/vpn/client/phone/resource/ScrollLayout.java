/*
 * Horizontal pager that lays its children side by side, each measured to the layout's exact size,
 * and shows one page at a time by scrolling. onMeasure records the page count and reapplies the
 * current page offset. scrollToScreen clamps the target and starts a Scroller animation, which
 * computeScroll advances each frame. The next, previous and snap methods notify the screen-change
 * listener before scrolling, so a listener must be set before they are called.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup
{
	private int pageCount;
	private int currentScreen;
	private int initialScreen = 0;
	private Scroller scroller;
	private OnIndexChangeListener screenChangeListener;
	private Context context;

	public ScrollLayout( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		scroller = new Scroller( context );
		currentScreen = initialScreen;

	}

	public int getmCurScreen()
	{
		return currentScreen;
	}

	public ScrollLayout( Context context, AttributeSet attrs )
	{
		this( context, attrs, 0 );
		this.context = context;
	}

	public void scrollToNext( View v )
	{
		// pageCount is set in onMeasure, so before the first measure it is 0 and no move happens.
		if ( currentScreen < pageCount - 1 )
		{
			screenChangeListener.onIndexChanged( currentScreen + 1 );
			scrollToScreen( currentScreen + 1 );
		}
	}

	public void scrollToPrevious( View v )
	{
		if ( currentScreen > 0 )
		{
			screenChangeListener.onIndexChanged( currentScreen - 1 );
			scrollToScreen( currentScreen - 1 );
		}
	}

	public void snapToScreen( int whichScreen )
	{
		if ( currentScreen > 0 || ( whichScreen >= 0 && whichScreen <= ( pageCount - 1 ) ) )
		{
			screenChangeListener.onIndexChanged( whichScreen );
			scrollToScreen( whichScreen );
		}
	}

	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b )
	{
		int childLeft = 0;
		final int childCount = getChildCount();

		for ( int i = 0; i < childCount; i++ )
		{
			final View childView = getChildAt( i );
			if ( childView.getVisibility() != View.GONE )
			{
				final int childWidth = childView.getMeasuredWidth();
				// Visible children are placed left to right from x 0. Three 480px pages span
				// 0-480, 480-960 and 960-1440, so page 2 sits at scrollX 960; GONE children take
				// no slot.
				childView.layout( childLeft, 0, childLeft + childWidth, childView.getMeasuredHeight() );
				childLeft += childWidth;
			}
		}

	}

	@Override
	public void computeScroll()
	{
		if ( scroller.computeScrollOffset() )
		{
			// computeScrollOffset returns true while animating; each frame scrolls to the
			// interpolated position and requests another frame.
			scrollTo( scroller.getCurrX(), scroller.getCurrY() );
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		final int width = MeasureSpec.getSize( widthMeasureSpec );
		final int widthMode = MeasureSpec.getMode( widthMeasureSpec );
		// Both dimensions must be EXACTLY, because each page is measured with the parent's own
		// specs and page offsets are multiples of the width.
		if ( widthMode != MeasureSpec.EXACTLY )
		{
			throw new IllegalStateException( "ScrollLayout only canmCurScreen run at EXACTLY mode!" );
		}

		final int heightMode = MeasureSpec.getMode( heightMeasureSpec );
		if ( heightMode != MeasureSpec.EXACTLY )
		{
			throw new IllegalStateException( "ScrollLayout only can run at EXACTLY mode!" );
		}

		pageCount = getChildCount();
		for ( int i = 0; i < pageCount; i++ )
		{
			getChildAt( i ).measure( widthMeasureSpec, heightMeasureSpec );
		}
		// Keeps the current page in view after a size change: page 1 at width 480 gives scrollX
		// 480.
		scrollTo( currentScreen * width, 0 );
	}

	public void scrollToScreen( int whichScreen )
	{
		// The target is clamped to 0..childCount-1, so 5 with three children becomes 2.
		whichScreen = Math.max( 0, Math.min( whichScreen, getChildCount() - 1 ) );
		if ( getScrollX() != ( whichScreen * getWidth() ) )
		{
			final int delta = whichScreen * getWidth() - getScrollX();
			// Duration in ms equals the pixel distance: from scrollX 0 to page 2 at width 480,
			// delta is 960 and the animation lasts 960 ms.
			scroller.startScroll( getScrollX(), 0, delta, 0, Math.abs( delta ) * 1 );
			currentScreen = whichScreen;
			invalidate();
		}
	}

	public int getCurScreen()
	{
		return currentScreen;
	}

	public void setOnScreenChangeListener( OnIndexChangeListener onScreenChangeListener )
	{
		this.screenChangeListener = onScreenChangeListener;
	}

}
