package com.garsadex.vpn.client.rdp.phone;

import android.content.DialogInterface;

/**
 * The "close program" button of the program menu: asks the remote side to close the window
 * (command 61474 with its hWnd).
 */
class KillProgramListener implements DialogInterface.OnClickListener {
	final ProgramMenuDialog menu;

	KillProgramListener(ProgramMenuDialog menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Does nothing without a session, like the "go to program" button.
		if (menu.session != null && menu.program != null) {
			menu.session.getConnector().sendAppOption(61474, menu.program.lastUsedTime);
		}
	}
}
