/*
 * Builds a help screen from a ViewPager over six inflated page layouts, with a PageIndicator
 * centred in the dot layout and an RdpHelpPageListener for page changes. Both the
 * RdpHelpPagerAdapter and the listener receive this object, and the package-visible fields (pages,
 * guideIds, bitmaps, dotIndicator, currentView, imageView) are state they can reach.
 * selectFirstDot moves the indicator back to its first dot.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsadex.vpn.client.awork.std.R;

import java.util.ArrayList;

public class RdpHelpPage
{
  private ViewPager pager;
  Context context;
  private RdpHelpPagerAdapter pagerAdapter;
  private LinearLayout rootLayout;
  PageIndicator dotIndicator;
  ArrayList<View> pages;
  private int[] layoutIds;
  int[] guideIds;
  /**
   * One slot per guide drawable, in guideIds order, all empty at construction.
   */
  Bitmap[] bitmaps;
  View currentView;
  ImageView imageView;
  /**
   * Counter of the constructor's inflation loop; it ends equal to layoutIds.length.
   */
  private int index;

  public RdpHelpPage(Context context)
  {
    this.context = null;
    this.rootLayout = null;
    this.dotIndicator = null;
    this.pages = new ArrayList<View>();
    this.layoutIds = new int[] { R.layout.rdppage1, R.layout.rdppage2, R.layout.rdppage3, R.layout.rdppage4, R.layout.rdppage5, R.layout.rdppage6 };
    this.guideIds = new int[] { R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03, R.drawable.guide_04, R.drawable.guide_05 };
    this.bitmaps = new Bitmap[] { null, null, null, null, null };
    this.currentView = null;
    this.imageView = null;
    this.context = context;
    LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService("layout_inflater");
    this.rootLayout = ((LinearLayout)layoutInflater.inflate(R.layout.rdphelppage, null));
    this.pager = ((ViewPager)this.rootLayout.findViewById(R.id.viewpager));
    this.pagerAdapter = new RdpHelpPagerAdapter(this);
    LayoutInflater inflater = LayoutInflater.from(this.context);
    // The pages are inflated and added before the adapter is attached and before its count sizes
    // the indicator.
    for (this.index = 0; this.index<this.layoutIds.length; index++)
    {
      this.currentView=inflater.inflate(this.layoutIds[index], null);
      this.pages.add(this.currentView);
    }
    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setOnPageChangeListener(new RdpHelpPageListener(this));
    this.dotIndicator = new PageIndicator(context, this.pagerAdapter.getCount() - 1);
    RelativeLayout dotLayout = (RelativeLayout)this.rootLayout.findViewById(R.id.dotLayout);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
    params.addRule(13);
    dotLayout.addView(this.dotIndicator.getRootView(), params);
  }
  

  final Bitmap loadBitmap(int resId)
  {
    Bitmap bitmap = null;
    BitmapFactory.Options localOptions = new BitmapFactory.Options();
    localOptions.inSampleSize = 1;
    localOptions.inJustDecodeBounds = false;
    // RGB_565 drops alpha and uses two bytes per pixel; on OutOfMemoryError the null starting
    // value is returned.
    localOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    try
    {
      bitmap = BitmapFactory.decodeResource(this.context.getResources(), resId, localOptions);
    }
    catch (OutOfMemoryError e)
    {
    }
    return bitmap;
  }

  public View getRootView()
  {
    return this.rootLayout;
  }

  public void selectFirstDot()
  {
    this.dotIndicator.setCurrentItem(0);
  }
}
