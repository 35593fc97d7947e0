/*
 * Lets the user browse external storage for a PKCS#12 certificate file and copy it into the app's
 * private files. onCreate sends the user back to the entry screen when the VPN state is none or
 * the locale has changed. Otherwise it fills a FileListAdapter starting at the external storage
 * root and lets FileBrowserItemListener handle taps on its entries. Managed dialogs with ids 1 to
 * 4 give one password prompt and three alerts, each wired to its own listener class that receives
 * this activity. importCert parses, checks and saves the chosen file, reporting each failure as a
 * separate exception type.
 */
package com.garsadex.vpn.client.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.auth.AuthException;
import com.garsadex.vpn.client.service.auth.AuthFailureException;
import com.garsadex.vpn.client.service.auth.PKCS12Cert;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.io.IOException;

public class ImportCertActivity extends BaseActivity {

    private TextView titleView;
    int      navigationDepth;
    File selectedFile;
    private FileListAdapter certAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (CommonUtils.isVpnStateNone() || CommonUtils.checkLocaleChanged()) {
            // super.onCreate must still run before returning. Passing null skips restoring saved
            // state for an activity that is about to be replaced.
            super.onCreate(null);
            Log.logWarn("ImportCert", "aWork has crash. so restart");
            CommonUtils.restartToEntry(this);
            return;
        }
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_white);
        setContentView(R.layout.import_cert);
        titleView = (TextView) findViewById(R.id.fake_title);
        certAdapter = new FileListAdapter(this);
        ListView listView = (ListView) findViewById(R.id.importcert_list);
        listView.setAdapter(certAdapter);
        FileBrowserItemListener listener = new FileBrowserItemListener(this);
        listView.setOnItemClickListener(listener);
        selectedFile = null;
        // Browsing starts at the external storage root with depth 0 and no file selected.
        File dir = Environment.getExternalStorageDirectory();
        navigationDepth = 0;
        browseDirectory(dir);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is consumed: it clears the selection, sets RESULT_CANCELED and finishes. Any
        // other key returns false without calling super.
        boolean stop = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            selectedFile = null;
            setResult(RESULT_CANCELED);
            finish();
            stop = true;
            break;
        }
        return stop;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Managed dialogs are created once per id and reused. Id 1 is the password prompt built by
        // onLogout, ids 2 to 4 are alerts, and an unknown id yields null.
        case 1:
            dialog = onLogout();
            break;
        case 2:
            dialog = showRootDeniedDialog();
            break;
        case 3:
            dialog = createInvalidCertDialog();
            break;
        case 4:
            dialog = createCertExistsDialog();
            break;
        default:
            dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case 1:
            // onPrepareDialog runs before every showing, so the reused password field is emptied
            // each time.
            clearPasswordField(dialog);
            break;
        default:
            break;
        }
    }

    private void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    void browseDirectory(File dir) {
        // showDrives is true only at depth 0, for example at the external storage root opened in
        // onCreate.
        boolean showDrives = (navigationDepth == 0);
        certAdapter.setDirectory(dir, showDrives);
        setTitleText(dir.getAbsolutePath());
    }

    private Dialog onLogout() {
        View dialogLayout = LayoutInflater.from(this).inflate(
                R.layout.certpass_dialog, null);
        EditText password = (EditText) dialogLayout
                .findViewById(R.id.certpass_edtPassword);
        // The confirm listener is given the EditText itself. Cancelling with Back goes to
        // ImportCertCancelListener, which is separate from the Cancel button's
        // ImportCertDismissListener.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.cert_import_import)
                .setView(dialogLayout)
                .setPositiveButton(R.string.ok,
                        new ImportCertConfirmListener(this, password))
                .setNegativeButton(R.string.cancel,
                        new ImportCertDismissListener(this))
                .setOnCancelListener(new ImportCertCancelListener(this))
                .create();
    }

    private void clearPasswordField(Dialog dialog) {
        EditText password = (EditText) dialog
                .findViewById(R.id.certpass_edtPassword);
        password.setText("");
    }

    private Dialog showRootDeniedDialog() {
        // Because this dialog is not cancelable, the user must choose either the retry button or
        // the cancel button.
        return new AlertDialog.Builder(this).setTitle(R.string.info)
                .setMessage(R.string.cert_import_password_wrong)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.cert_import_retry, new ShowDialogOnClickListener(this))
                .setNegativeButton(R.string.cancel, new ClearFileOnClickListener(this))
                .setCancelable(false).create();
    }

    private Dialog createInvalidCertDialog() {
        return new AlertDialog.Builder(this).setTitle(R.string.info)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.cert_import_invalid_cert)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new ClearSelectedFileListener(this))
                .create();
    }

    private Dialog createCertExistsDialog() {
        return new AlertDialog.Builder(this).setTitle(R.string.info)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(R.string.cert_import_cert_exists)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new ClearPendingFileListener(this))
                .create();
    }

    /**
     * Parses source with the password, then refuses with AuthException a name already present in
     * the app's private files directory. It saves an export keyed by the device hash under the
     * same name and only then checks for a subject CN. For example, importing client.p12 twice
     * throws AuthException the second time, because getFileStreamPath("client.p12") then exists.
     */
    PKCS12Cert importCert(File source, String password)
            throws AuthException, AuthFailureException, IOException  {

        try {
            PKCS12Cert cert = new PKCS12Cert(source, password);
            File exportTarget = getFileStreamPath(source.getName());
            if (exportTarget.exists()) {
                Log.logWarn("ImportCert", "Cert file of same name detected: "
                        + source.getName());
                throw new AuthException();
            }
            // save cert file
            cert.export(exportTarget, PKCS12Cert.getDeviceHash());

            // The export above has already written exportTarget by the time this null check throws
            // AuthFailureException.
            String commonName = cert.getSubjectName();
            if (commonName == null) {
                // certificate doesn't have CN
                Log.logWarn("ImportCert", "Can't find CN field in certificate. SUBJECT = " + cert.getSubject());
                throw new AuthFailureException();
            }
            return cert;
        } catch (IOException e) {
            Log.logDebugThrowable("ImportCert", "CertificateException (wrong password?)", e);
            throw e;
        } catch (AuthFailureException e) {
            Log.logWarnThrowable("ImportCert", "No X.509 certificate found in PKCS12 key store", e);
            throw e;
            } catch (Exception e) {
            Log.logErrorThrowable("ImportCert", "Failed reading PKCS12 certificate", e);
            throw e;
        }
    }

}
