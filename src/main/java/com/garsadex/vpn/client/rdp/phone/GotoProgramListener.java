/*
 * Handles the dialog's goto button. When the menu has a session, it sends app option 61475 with
 * the program's lastUsedTime, then brings that program's session forward.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.content.DialogInterface;

import com.garsadex.vpn.client.rdp.RdpManager;

class GotoProgramListener implements DialogInterface.OnClickListener {
	final ProgramMenuDialog menu;

	GotoProgramListener(ProgramMenuDialog menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (menu.session != null) {
			menu.session.getConnector().sendAppOption(61475, menu.program.lastUsedTime);
			// Outside an RdpViewActivity, the list view opens the session by its startTime
			// instead.
			if (menu.listView.context instanceof RdpViewActivity) {
				((RdpViewActivity) menu.listView.context).bindTimeQueryService();
				// The switch is skipped when registerOomBroadcasts returns a session equal to this
				// one.
				if (!menu.session.equals(((RdpViewActivity) menu.listView.context).registerOomBroadcasts()))
					((RdpViewActivity) menu.listView.context).switchSession(menu.session);
			} else
				menu.listView.openSession(RdpManager.getInstance().getContext(), menu.session.startTime);
		}
	}
}
