/*
 * A Gallery whose fling moves by at most one item: a horizontal fling whose travel is larger than
 * 10% of the display width becomes one left or right D-pad key press, and shorter flings are left
 * unhandled.
 */
package com.garsadex.vpn.rdp.util.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CommonGallery extends Gallery
{

    public CommonGallery(Context context)
    {
        super(context);
    }

    public CommonGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CommonGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {
        // The context must be an Activity, or this cast throws ClassCastException.
        Display display = ((Activity) super.getContext()).getWindowManager()
                .getDefaultDisplay();
        // For example, a 1080 px wide display gives a threshold of 108 px of finger travel.
        float threhold = display.getWidth() * 0.1f;
        // A positive delta means the finger moved right, which maps to DPAD_LEFT, the previous
        // item.
        if (getDeltaX(e1, e2) > threhold)
        {
            //手指向右滑动
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        }
        else if (getDeltaX(e1, e2) < -threhold)
        {
            //手指向左滑动
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        else
        {
            // Returning false reports the fling as not consumed.
            return false;
        }

        return true;
    }
    
    private float getDeltaX(MotionEvent e1, MotionEvent e2)
    {
        return e2.getX() - e1.getX();
    }

}
