/*
 * Turns upload status messages into UI changes on the preview activity by switching on msg.what.
 * Codes 28, 32 and 25, and a qualifying status change under code 1, show an error through
 * showUploadError, and 22 moves the progress bar. Codes 24 and 29 end with recycleActivity, 26
 * sets upload state 2, and 33 restores the controls. Any other code is only logged.
 */
package com.garsadex.vpn.client.phone.easyfile;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * The no-argument Handler constructor used below binds to the Looper of the thread that builds it
 * and is deprecated; the annotation hides that warning.
 */
@SuppressWarnings("deprecation")
class PreviewMessageHandler extends Handler {

    final EIMPreviewActivity activity;

    PreviewMessageHandler(EIMPreviewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
    	Log.logDebug("EIMPreviewActivity", "what=" + msg.what);
        switch (msg.what) {
            // compress failed
            case 33:
                Toast.makeText(activity, activity.getString(R.string.compress_failed),
                        Toast.LENGTH_LONG).show();
                // Shows the upload button again and hides the cancel button and the progress
                // layout, so the user can start another attempt.
                activity.uploadButton.setVisibility(View.VISIBLE);
                activity.cancelButton.setVisibility(View.GONE);
                activity.progressLayout.setVisibility(View.GONE);
                activity.iconView.setEnabled(true);
                break;

            // rdp channel status changed
            case 1:
            	Log.logInfo("EIMPreviewActivity", "rdp status change:" + msg.arg1);
            	// Only the top four bits are compared: 0x40000005 matches and 0xC0000005 does not.
            	// A change that does not match is logged and otherwise ignored.
            	if((msg.arg1 & 0xf0000000) == 1073741824){
            		Log.logInfo("EIMPreviewActivity", "rdp view is disconnect");
            		// Without a session nothing is cancelled, but the error is still shown.
            		if(activity.rdpSession != null){
            			// cancelTask narrows taskId to short for the channel, so values above 32767
            			// wrap. For example, 70000 becomes 4464.
            			activity.rdpSession.getConnector().getRdpConn().eimVChannel.cancelTask(activity.taskId);
            		}
            		activity.showUploadError(R.string.disconnect);
            	}
            	break;
                
            case 28:
                activity.showUploadError(R.string.err_statue);
                break;

            // no network
            case 32:
                activity.showUploadError(R.string.network_err);
                break;

            case 25:
                activity.showUploadError(R.string.trans_failed);
                break;

            case 24:
                // The bar is filled before either toast appears. A disabled cancel button selects
                // the canceled_failed message; an enabled one selects upload_sucess.
                activity.progressBar.setProgress(100);
                if (!activity.cancelButton.isEnabled()) {
                    Toast.makeText(activity, R.string.canceled_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.upload_sucess, Toast.LENGTH_SHORT).show();
                }
                activity.recycleActivity();
                break;

            case 22:
                // Progress comes from arg2; arg1 is not read here.
                activity.updateProgress(msg.arg2);
                break;

            case 29:
                Toast.makeText(activity, R.string.upload_canceled, Toast.LENGTH_SHORT).show();
                activity.recycleActivity();
                break;

            case 26:
                activity.progressLayout.setVisibility(View.GONE);
                // The progress layout is hidden but the activity stays open, unlike after codes 24
                // and 29.
                activity.setUploadState(2);
                Toast.makeText(activity, R.string.picture_exist, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
