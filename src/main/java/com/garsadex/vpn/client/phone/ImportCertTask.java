/*
 * Imports the selected certificate file for the ImportCertActivity reached through an
 * ImportCertConfirmListener. onPreExecute shows a progress dialog. The background step calls the
 * activity's importCert with the selected file and the listener's text field contents, then turns
 * the outcome into a code. onPostExecute dismisses the dialog and acts on that code. The cert
 * field carries the imported certificate from the background step to the result step.
 */
package com.garsadex.vpn.client.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.auth.AuthException;
import com.garsadex.vpn.client.service.auth.AuthFailureException;
import com.garsadex.vpn.client.service.auth.PKCS12Cert;

import java.io.IOException;

/**
 * import certificate task
 */
class ImportCertTask extends AsyncTask<Void, Void, Integer>
{
    final ImportCertConfirmListener host;
    
    private ProgressDialog progressDialog;
    private PKCS12Cert cert;
    
    ImportCertTask(ImportCertConfirmListener host)
    {
        super();
        
        this.host = host;
    }
    
    @Override
    protected Integer doInBackground(Void... params)
    {
        return importCert(params);
    }
    
    @Override
    protected void onPostExecute(Integer result)
    {
        showImportResult(result);
    }
    
    @Override
    protected void onPreExecute()
    {
        // The dialog is indeterminate and not cancelable, so the user cannot close it before the
        // task ends.
        progressDialog = ProgressDialog.show(host.activity,
                "",
                host.activity.getString(R.string.cert_import_importing),
                true,
                false);
    }
    
    /**
     * Codes: 0 success, 1 IOException, 2 AuthFailureException, 3 AuthException, -1 any other
     * exception; the Exception catch must stay last.
     */
    protected Integer importCert(Void... params)
    {
        int result = 0;
        try
        {
            cert = host.activity.importCert(host.activity.selectedFile, host.text.getText().toString());
            result = 0;
        }
        catch (IOException e)
        {
            result = 1;
        }
        catch (AuthFailureException e)
        {
            result = 2;
        }
        catch (AuthException e)
        {
            result = 3;
        }
        catch (Exception e)
        {
            result = -1;
        }
        
        return result;
    }
    
    protected void showImportResult(Integer result)
    {
        progressDialog.dismiss();
        
        // Code -1 matches no branch, so in that case only the progress dialog is dismissed.
        if (result == 0)
        {
            Intent data = new Intent();
            data.putExtra("fileName", host.activity.selectedFile.getAbsolutePath());
            data.putExtra("userName", cert.getSubjectName());
            
            host.activity.setResult(Activity.RESULT_OK, data);
            host.activity.finish();
        }
        else if (result == 1)
        {
            host.activity.showDialog(2);
        }
        else if (result == 2)
        {
            host.activity.showDialog(3);
        }
        else if (result == 3)
        {
            host.activity.showDialog(4);
        }
    }
}
