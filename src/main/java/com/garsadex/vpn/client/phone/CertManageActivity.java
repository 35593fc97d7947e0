package com.garsadex.vpn.client.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.auth.FileEntry;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the client certificates imported into the app's files and returns the one the user picks
 * to AuthActivity (extras cert_name and cert_file). Started with show=false it only counts the
 * certificates and closes at once.
 */
public class CertManageActivity extends FragmentActivity
		implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener {
	private static final String TAG = "CertManageActivity";

	/** Number of imported certificates, read by AuthActivity before a certificate login. */
	static int certCount = 0;

	FileEntry selectedCert = null;
	private SwipeMenuListView certList;
	private CertListAdapter certAdapter;
	private TextView emptyText;
	private String selectedName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		CharSequence certButtonText = intent.getCharSequenceExtra("com.garsadex.vpn.client.phone.AuthActivity.cert_btn");
		selectedName = (certButtonText == null) ? "" : certButtonText.toString();

		if (!intent.getBooleanExtra("com.garsadex.vpn.client.phone.AuthActivity.show", true)) {
			certCount = listCertificates().size();
			Log.logInfo(TAG, "certificate count:" + certCount);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		setContentView(R.layout.cert_manage);
		certList = (SwipeMenuListView) findViewById(R.id.cert_manage_list);
		emptyText = (TextView) findViewById(R.id.cert_manage_empty);
		certList.setMenuCreator(new DeleteMenuCreator(this));
		certList.setOnItemClickListener(this);
		certList.setOnMenuItemClickListener(this);
		findViewById(R.id.cert_manage_import_btn).setOnClickListener(new CertManageButtonListener(this));
		refreshCertList();
	}

	private ArrayList<FileEntry> listCertificates() {
		ArrayList<FileEntry> certs = new ArrayList<FileEntry>();
		File[] files = getFilesDir().listFiles(new P12FileFilter(this));
		if (files != null) {
			for (File file : files) {
				certs.add(new FileEntry(file));
			}
		}
		return certs;
	}

	final void refreshCertList() {
		ArrayList<FileEntry> certs = listCertificates();
		certCount = certs.size();
		// The swipe list wraps the adapter in its own, so the activity keeps the certificate adapter itself.
		certAdapter = new CertListAdapter(this, this, certs, selectedName);
		certList.setAdapter(certAdapter);
		emptyText.setVisibility(certs.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * The import button opens the certificate import; a successful import refreshes the list.
	 */
	final void onButtonClicked() {
		startActivityForResult(new Intent(this, ImportCertActivity.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			refreshCertList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		certAdapter.selectCert(position);
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Index 0 is the delete item of DeleteMenuCreator.
		if (index == 0) {
			selectedCert = (FileEntry) certList.getAdapter().getItem(position);
			showDialog(2);
		}
		return false;
	}

	/**
	 * Deletes the certificate chosen for deletion.
	 *
	 * @return true when the file is gone
	 */
	final boolean deleteCertificates() {
		if (selectedCert == null) {
			return false;
		}
		File file = selectedCert.getFile();
		boolean deleted = file.delete() || !file.exists();
		Log.logInfo(TAG, "delete certificate " + selectedCert + ":" + deleted);
		return deleted;
	}

	final int dp2px(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	final void returnSelectedCert() {
		Intent data = new Intent();
		data.putExtra("com.garsadex.vpn.client.phone.AuthActivity.cert_name", selectedCert.toString());
		data.putExtra("com.garsadex.vpn.client.phone.AuthActivity.cert_file", selectedCert.getFile());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 1:
				return new AlertDialog.Builder(this).setTitle(R.string.cert_auth_check)
						.setMessage(selectedCert.toString())
						.setPositiveButton(R.string.ok, new CertSelectListener(this))
						.setNegativeButton(R.string.cancel, null).create();
			case 2:
				return new AlertDialog.Builder(this).setTitle(R.string.delete)
						.setMessage(selectedCert.toString())
						.setPositiveButton(R.string.ok, new ClearCertsListener(this))
						.setNegativeButton(R.string.cancel, null).create();
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The dialogs are reused, so the message follows the certificate chosen last.
		if (selectedCert != null) {
			((AlertDialog) dialog).setMessage(selectedCert.toString());
		}
	}
}
