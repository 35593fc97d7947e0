/*
 * Inflates the list screen, places the list of a new ProgramListView inside its RPLinearLayout
 * container so that it fills it, and swallows touches on its own background. Both the root view
 * and the ProgramListView are handed out to callers.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.vpn.client.awork.std.R;

public class ProgramListLayout
   implements View.OnTouchListener
{
    private View rootView;
    private LinearLayout programContainer;
    private ProgramListView programListView;

    public ProgramListLayout(Context context)
    {
        rootView = null;
        programContainer = null;
        programListView = null;
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
        rootView = layoutinflater.inflate(R.layout.rdp_apps_list_layout, null);
        rootView.setOnTouchListener(this);
        programListView = new ProgramListView(context);
        programContainer = (LinearLayout)rootView.findViewById(R.id.RPLinearLayout);
        // -1, -1 is match_parent in both directions.
        LinearLayout.LayoutParams linearlayout_layoutparams = new LinearLayout.LayoutParams(-1, -1);
        programContainer.addView(programListView.getListView(), linearlayout_layoutparams);
    }

    public View getRootView()
    {
        return rootView;
    }

    public ProgramListView getProgramListView()
    {
        return programListView;
    }

    /**
     * Returning true for the root view consumes touches that land on the background, so they go no
     * further; touches reported for any other view are left unhandled.
     */
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        return view.equals(rootView);
    }
}
