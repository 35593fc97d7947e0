/*
 * Handles OK in the monitor-name dialog. It reads the typed name from the dialog's own view, shows
 * it on the apply screen and saves it in preferences. It then starts ApplyRightsTask to query the
 * service for that name. The name is saved even when the service is unbound; in that case only an
 * error is logged.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

class MonitorNameConfirmListener implements DialogInterface.OnClickListener {
    final ApplyActivityClickListener parent;
    final View view;

    MonitorNameConfirmListener(ApplyActivityClickListener parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The view is the one inflated for this dialog, so the lookup finds this dialog's own text
        // field.
        EditText editText = (EditText) view
                .findViewById(R.id.monitor_name_et);
        String monitorName = editText.getText().toString();
        parent.activity.monitorNameView.setText(monitorName);
        // 把监视人名称保存到本地
        EMMPrefs.putString(parent.activity, "key.String.MONITOR_NAME",
                monitorName);
        if (parent.activity.mdmClient == null) {
            Log.logError("ApplyActivityTag", "mMdmManager is null");
            dialog.dismiss();
            return;
        }
        try {

            // The task is kept in cancelTask. If building or starting it throws, the field is
            // reset to null so no half-started task stays referenced, and the dialog still closes.
            parent.activity.cancelTask = new ApplyRightsTask(
                    parent.activity, monitorName);
            parent.activity.cancelTask.execute();
        } catch (Exception e) {
            Log.logErrorThrowable("ApplyActivityTag", "get vacation mRights fail", e);
            parent.activity.cancelTask = null;
        }
        dialog.dismiss();
    }
}
