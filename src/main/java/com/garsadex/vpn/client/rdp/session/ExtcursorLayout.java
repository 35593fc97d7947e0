/*
 * Inflates the rdp_extcursor layout once and keeps references to its root, the inner
 * ExtcursorLayout container, the cursor view and the hold-timer image, which callers fetch through
 * the getters. No parent is given to the inflater, so the root stays detached until a caller adds
 * getRootLayout() to a view hierarchy.
 */
package com.garsadex.vpn.client.rdp.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.rdp.util.view.CursorView;
import com.garsadex.vpn.rdp.util.view.HolderImageView;

public class ExtcursorLayout
{
	private CursorView			cursorView = null;
	private HolderImageView		holdTimerView = null;
	
	private RelativeLayout		extcursorLayout = null;
	private RelativeLayout		rootLayout = null;

	public ExtcursorLayout(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, no container layout params are applied here and nothing is attached.
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.rdp_extcursor, null);
		extcursorLayout = (RelativeLayout) rootLayout.findViewById(R.id.ExtcursorLayout);
		cursorView = (CursorView) rootLayout.findViewById(R.id.CursorView);
		holdTimerView = (HolderImageView) rootLayout.findViewById(R.id.HoldTimerImageView);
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
}
