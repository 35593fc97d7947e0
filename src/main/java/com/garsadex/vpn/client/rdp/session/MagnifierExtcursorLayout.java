/*
 * Follows the same pattern as the plain extended-cursor holder, but inflates rdp_extcursor2, which
 * also holds a MagnifierView. The constructor inflates once, and each getter then returns the same
 * view instance on every call. The root is created without a parent, so a caller must attach
 * getRootLayout() before any of these views can appear.
 */
package com.garsadex.vpn.client.rdp.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.rdp.util.view.CursorView;
import com.garsadex.vpn.rdp.util.view.HolderImageView;
import com.garsadex.vpn.rdp.util.view.MagnifierView;

public class MagnifierExtcursorLayout
{
	private CursorView			cursorView = null;
	private HolderImageView		holdTimerView = null;
	private MagnifierView		magnifierView = null;
	
	private RelativeLayout		extcursorLayout = null;
	private RelativeLayout		rootLayout = null;

	public MagnifierExtcursorLayout(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.rdp_extcursor2, null);
		extcursorLayout = (RelativeLayout) rootLayout.findViewById(R.id.ExtcursorLayout);
		cursorView = (CursorView) rootLayout.findViewById(R.id.CursorView);
		holdTimerView = (HolderImageView) rootLayout.findViewById(R.id.HoldTimerImageView);
		// findViewById returns null when rdp_extcursor2 has no view with this id, so
		// getMagnifierView() would then return null.
		magnifierView = (MagnifierView) rootLayout.findViewById(R.id.MagnifierView);
	}
	public View getRootLayout()
	{
		return rootLayout;
	}
	public View getExtcursorLayout()
	{
		return extcursorLayout;
	}
	public CursorView getCursorView()
	{
		return cursorView;
	}
	public HolderImageView getHoldTimerView()
	{
		return holdTimerView;
	}
	public MagnifierView getMagnifierView()
	{
		return magnifierView;
	}
}
