/*
 * Inflates rdp_noncursor as a parent-less RelativeLayout and exposes its root and the hold-timer
 * image view. Unlike the cursor layouts, it looks up no cursor view, and every getter call returns
 * the same instances.
 */
package com.garsadex.vpn.client.rdp.session;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.rdp.util.view.HolderImageView;

public class NoncursorLayout
{
	private HolderImageView		holdTimerView = null;
	
	private RelativeLayout		rootLayout = null;

	public NoncursorLayout(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.rdp_noncursor, null);
		holdTimerView = (HolderImageView) rootLayout.findViewById(R.id.HoldTimerImageView);
	}
	public View getRootLayout()
	{
		return rootLayout;
	}
	public HolderImageView getHoldTimerView()
	{
		return holdTimerView;
	}
}
