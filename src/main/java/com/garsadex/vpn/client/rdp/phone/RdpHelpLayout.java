/*
 * Builds a swipeable help screen: a Gallery fed by RdpHelpAdapter, with a PageIndicator centred in
 * the layout that follows the selected item. Selecting an item past the guide images asks the
 * hosting RdpViewActivity to register its time query receiver, so the context must be that
 * activity. loadBitmap decodes a drawable in ARGB_4444 and gives null instead of failing when
 * memory runs out.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsadex.vpn.client.awork.std.R;

public class RdpHelpLayout
 implements AdapterView.OnItemSelectedListener
{
    Context context;
    private Gallery gallery;
    private RdpHelpAdapter adapter;
    private LinearLayout layout;
    private PageIndicator indicator;

    public RdpHelpLayout(Context context)
    {
        this.context = null;
        adapter = null;
        gallery = null;
        indicator = null;
        layout = null;
        this.context = context;
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
        layout = (LinearLayout)layoutinflater.inflate(R.layout.rdp_help, null);
        gallery = (Gallery)layout.findViewById(R.id.RdpGallery);
        adapter = new RdpHelpAdapter(this);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(this);
        indicator = new PageIndicator(context, adapter.getCount() - 1);
        RelativeLayout relativelayout = (RelativeLayout)layout.findViewById(R.id.RelativeLayout);
        RelativeLayout.LayoutParams relativelayout_layoutparams = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 13 is CENTER_IN_PARENT and -2 is wrap_content, so the indicator sits centred at its
        // natural size.
        relativelayout_layoutparams.addRule(13);
        relativelayout.addView(indicator.getRootView(), relativelayout_layoutparams);
    }

    public void onItemSelected(AdapterView adapterview, View view, int position, long l)
    {
        indicator.setSelect(position);
        // Positions from guideImages.length upward lie past the last guide image; for example,
        // with 5 images, selecting position 5 triggers registration, and each later selection
        // there calls it again.
        if (position >= adapter.guideImages.length)
            ((RdpViewActivity)context).registerTimeQueryReceiver();
    }

    public void onNothingSelected(AdapterView adapterview)
    {
    }

    final Bitmap loadBitmap(int resId)
    {
        Bitmap bitmap = null;
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        // ARGB_4444 uses two bytes per pixel instead of four, keeping alpha while halving memory.
        options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_4444;
        try
        {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        }
        catch (OutOfMemoryError outofmemoryerror)
        {
            return null;
        }
        return bitmap;
    }
}
