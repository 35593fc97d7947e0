/*
 * Activity listing the current RDP sessions from RdpManager through a SessionListAdapter. Tapping
 * a row whose tag is a SessionItem flagged as a session swaps its arrow icon and flips its
 * enterArrow flag. In some display modes and session types, the flag flips for every row sharing
 * the session id, and the whole list is redrawn.
 */
package com.garsadex.vpn.client.phone.resource;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.rdp.session.RdpSession;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SessionsMListActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private ListView listView = null;
	int counter, index = 0;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setTitle( R.string.sm_title );
		setContentView( R.layout.rdp_session_m_listview );
		listView = ( ListView ) getWindow().findViewById( R.id.SMListView );
		listView.setOnItemClickListener( this );

		Map< Long, RdpSession > sessions = RdpManager.getInstance().getSessions();

		SessionListAdapter adapter = new SessionListAdapter( this, sessions );
		listView.setAdapter( adapter );
	}

	@Override
	public void onItemClick( AdapterView< ? > parent, View view, int position, long id )
	{
		SessionItem session = ( SessionItem ) view.getTag();
		if ( session != null && session.isSession )
		{
			boolean isEnterArrow = session.enterArrow;
			ImageView imageView = ( ImageView ) view.findViewById( R.id.SMIcon );
			// The icon is chosen from the flag's old value before the flag is flipped below, so
			// sm_arrow_enter1 shows when enterArrow was true.
			if ( isEnterArrow )
			{
				imageView.setImageResource( R.drawable.sm_arrow_enter1 );
			}
			else
			{
				imageView.setImageResource( R.drawable.sm_arrow_enter2 );
			}

			// in this display mode, every item with the same session id toggles together
			if ( RdpManager.getInstance().getDisplayMode() >= 4
					&& ( session.type != 1 && session.type != 3 && session.type != 4 ) )
			{
				SessionListAdapter adapter = ( SessionListAdapter ) listView.getAdapter();
				Iterator< SessionItem > itor = adapter.items.iterator();
				while ( itor.hasNext() )
				{
					SessionItem item = itor.next();
					// The tapped row matches too, so it flips here as well; notifyDataSetChanged
					// then redraws every row from its flag.
					if ( item.sessionId == session.sessionId )
					{
						item.enterArrow = !isEnterArrow;
					}
				}
				adapter.notifyDataSetChanged();
			}
			else
			{
				// Only the tapped item's flag flips; its icon was already set directly, so no
				// adapter refresh follows.
				session.enterArrow = !isEnterArrow;
			}

		}
	}
}
