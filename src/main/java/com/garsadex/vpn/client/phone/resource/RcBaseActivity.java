/*
 * Serves as the base screen for the remote-resource activities. When ResourceManager reports a
 * special resource, onLogout wires the global URL bar so that its text opens in a browser;
 * otherwise it removes the bar from the layout. onKey performs that opening, and onCreateDialog
 * builds two dialogs that subclasses can show.
 */
package com.garsadex.vpn.client.phone.resource;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.connection.WebResourceVisitor;
import com.garsadex.vpn.client.service.setting.ResourceManager;

import java.util.Timer;

public class RcBaseActivity extends BaseActivity implements View.OnKeyListener {
	protected Timer refreshTimer = null;

	protected void onLogout() {
		Boolean hasSpecialRc = ResourceManager.getInstance().hasSpecialRc();
		View urlBar = (View) findViewById(R.id.globalUrlBar);

		// Layouts without globalUrlBar skip all of this; when the bar exists it is either wired up
		// or detached from its parent, not merely hidden.
		if (urlBar != null) {
			if (hasSpecialRc) {
				urlBar.setVisibility(View.VISIBLE);

				EditText urlEditText = (EditText) findViewById(R.id.globalUrlEditText);
				urlEditText.setOnKeyListener(this);

				ImageButton urlImgButton = (ImageButton) findViewById(R.id.globalUrlImageButton);
				urlImgButton.setOnClickListener(new TextSubmitClickListener(RcBaseActivity.this, urlEditText));
			} else {
				ViewGroup parent = (ViewGroup) urlBar.getParent();
				parent.removeView(urlBar);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog = null;
		// Only ids 18 and 19 are handled, and any other id returns null. Id 18 gives a spinner
		// that cannot be cancelled, and id 19 gives an alert whose OK button only dismisses it.
		switch (id) {

			case 18:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.rcnav_starting_pptp));
				progress.setCancelable(false);
				progress.setIndeterminate(true);

				dialog = progress;
				break;

			case 19:
				builder.setTitle(getString(R.string.rcnav_start_pptp_fail));
				builder.setPositiveButton(getString(R.string.ok), null);
				dialog = builder.create();
				break;
		}
		return dialog;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean bOK = false;

		// Only key-down is acted on, so the matching key-up returns false. The cast requires v to
		// be an EditText, which holds for the listener set in onLogout.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int k = keyCode;
			switch (k) {
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					String url = ((EditText) v).getText().toString();
					WebResourceVisitor.openInBrowser(this, url);
					bOK = true;
					break;
			}
		}

		return bOK;
	}
}
