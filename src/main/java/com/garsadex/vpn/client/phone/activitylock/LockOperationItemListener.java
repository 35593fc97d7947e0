/*
 * Turns a tap in the lock screen's action sheet into an action, chosen first by the operation and
 * then by the tapped row. Each handled row dismisses activity.sheetDialog before calling
 * onFinish(true), onLogout or finishOrSkipRecord. Rows without a case are ignored and leave the
 * dialog open, so positions must match the order in which the sheet lists its items.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.view.View;
import android.widget.AdapterView;

class LockOperationItemListener implements AdapterView.OnItemClickListener{
    final LockActivity activity;
    final LockOperation operation;


    LockOperationItemListener(LockActivity activity, LockOperation operation) {
        this.activity = activity;
        this.operation = operation;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (LockOperation.TAG_OPERATE_SWITCH_AND_LOGOUT == operation) {
            // Row 0 continues with onFinish(true); row 1 logs out.
            switch (position) {
                case 0:
                    activity.sheetDialog.dismiss();
                    activity.onFinish(true);
                    break;
                case 1:
                    activity.sheetDialog.dismiss();
                    activity.onLogout();
                    break;
                default:
                    break;
            }
        } else if (LockOperation.TAG_OPERATE_SWITCH_AND_SKIP == operation) {
            // Row 0 continues; row 1 finishes or skips the record.
            switch (position) {
                case 0:
                    activity.sheetDialog.dismiss();
                    activity.onFinish(true);
                    break;
                case 1:
                    activity.sheetDialog.dismiss();
                    activity.finishOrSkipRecord();
                    break;
                default:
                    break;
            }
        }  else if (LockOperation.TAG_OPERATE_LOGOUT == operation) {
            // Logout is the only handled row.
            switch (position) {
                case 0:
                    activity.sheetDialog.dismiss();
                    activity.onLogout();
                    break;
                default:
                    break;
            }
        } else if (LockOperation.TAG_OPERATE_SWITCH_GESTURE == operation) {
            // Only row 0, which continues with onFinish(true).
            switch (position) {
                case 0:
                    activity.sheetDialog.dismiss();
                    activity.onFinish(true);
                    break;
                default:
                    break;
            }
        }
    }
}
