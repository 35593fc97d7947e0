/*
 * Holds the list view, session and program chosen from the list, and builds an alert dialog titled
 * with entry 4 of rdp_record_status. KillProgramListener handles the positive button and
 * GotoProgramListener the negative. Both read this object's session and program back. The status
 * array needs at least five entries.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.app.AlertDialog;
import android.app.Dialog;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.session.RdpSession;
import com.garsadex.vpn.client.rdp.session.RefreshableItem;

public class ProgramMenuDialog {
	final ProgramListView listView;
	RdpSession session = null;
	RefreshableItem program = null;

	public ProgramMenuDialog(ProgramListView view, RdpSession session, RefreshableItem program) {
		this.listView = view;
		this.session = session;
		this.program = program;
	}

	public Dialog createDialog() {
		String[] statusStrings = this.listView.context.getResources().getStringArray(R.array.rdp_record_status);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.listView.context);

		dialogBuilder.setTitle(statusStrings[4]);
		dialogBuilder.setPositiveButton(R.string.rdp_record_kill_program, new KillProgramListener(this));
		dialogBuilder.setNegativeButton(R.string.rdp_record_goto_program, new GotoProgramListener(this));
		return dialogBuilder.create();
	}
}
