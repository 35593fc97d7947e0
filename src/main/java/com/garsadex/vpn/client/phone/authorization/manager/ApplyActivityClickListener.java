/*
 * Routes taps on the apply screen to their actions. Back closes the screen, and the approver row
 * opens a name dialog whose OK starts ApplyRightsTask. The two time rows open date-time pickers
 * bound to the start and end fields. Submit checks the form, rebuilds the start and end times from
 * the activity's parsed year-to-minute fields into localized strings and parses them to
 * milliseconds. It then starts an ApplyAuthorizationTask with the times, the chosen rights flags
 * and the encoded reason.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.setting.utils.CustomDialog;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.mdm.operation.TimeUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * 申请Activity点击事件
 * 
 */
class ApplyActivityClickListener implements View.OnClickListener {
    /**
     * The activity whose views and state fields every branch reads or writes.
     */
    final ApplyActivity activity;

    ApplyActivityClickListener(ApplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.titlebar_iv_application:
            activity.finish();
            break;
        case R.id.commit_authorization:
            // When validateInput fails, nothing more happens here and the case falls through to
            // the break.
            if (activity.validateInput()) {
                // A zero result means no right was chosen, and the next check rejects it with a
                // toast.
                int selectedRightsPowerType = activity.collectUnlockFlags();
                // 没有选任何权限
                if (selectedRightsPowerType == 0) {
                    ToastUtils.showToast(activity, R.string.must_have_one_right);
                    break;
                }
                String reason = activity.reasonEdit.getText().toString();
                String startDateShow = activity.defaultStartView.getText()
                        .toString();
                String endDateShow = activity.defaultEndView.getText()
                        .toString();
                // These calls run before the strings below are built, because those strings read
                // the activity's startYear through endMinute fields; the key names which of the
                // two displayed values is parsed.
                activity.parseTime(startDateShow, "startTime", activity);
                activity.parseTime(endDateShow, "endTime", activity);
                // Rebuilds a date string from the parsed parts, using the localized year, month
                // and day words and a full-width colon; this is the form passed to
                // parseDateTimeMillis.
                String startTime = activity.startYear
                        + activity.getResources().getString(R.string.year)
                        + activity.startMonth
                        + activity.getResources().getString(R.string.month)
                        + activity.startDay
                        + activity.getResources().getString(R.string.days)
                        + activity.startHour + "：" + activity.startMinute;
                String endTime = activity.endYear
                        + activity.getResources().getString(R.string.year)
                        + activity.endMonth
                        + activity.getResources().getString(R.string.month)
                        + activity.endDay
                        + activity.getResources().getString(R.string.days)
                        + activity.endHour + "：" + activity.endMinute;
                // Each time stays 0 when its field is empty. An empty start then fails the
                // current-time check below for any server time later than one minute after the
                // epoch.
                long startLongTime = 0;
                long endLongTime = 0;
                if (!TextUtils.isEmpty(startDateShow)) {
                    startLongTime = activity.timeFormatter
                            .parseDateTimeMillis(startTime);
                }
                if (!TextUtils.isEmpty(endDateShow)) {
                    endLongTime = activity.timeFormatter
                            .parseDateTimeMillis(endTime);
                }

                // 不能小于当前时间
                long currentTime = TimeUtils.getServerTime(activity);
                // 允许系统时间往前调1分钟防止误差
                if (startLongTime + 60 * 1000 < currentTime) {
                    ToastUtils.showToast(activity, R.string.starttime_cannot_less_newdate);
                    break;
                }
                // Equal start and end times are rejected too. An empty end field left at 0 fails
                // here for any positive start time.
                if (startLongTime >= endLongTime) {
                    ToastUtils.showToast(activity, R.string.starttime_need_less_endtime);
                    break;
                } else if (!TextUtils.isEmpty(reason)) {
                    // 原因是否为空
                    String encode = Base64.encodeToString(reason.getBytes(), 0);
                    // Without a service binding, the submission is only logged and the user sees
                    // no message.
                    if (activity.mdmClient == null) {
                        Log.logError("ApplyActivityTag", "mMdmManager is null");
                        break;
                    }
                    // The fifth argument is always 1 here, and the task is kept on the activity in
                    // submitTask.
                    activity.submitTask = new ApplyAuthorizationTask(activity,
                            startLongTime, endLongTime, selectedRightsPowerType,
                            1, encode);
                    activity.submitTask.execute();
                } else {
                    ToastUtils.showToast(activity, R.string.reason_can_not_null);
                    break;
                }
            }
            break;
        case R.id.approval_layout:
            // 准备展示监视人名称
            LayoutInflater inflater = (LayoutInflater) activity
                    .getApplicationContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.editview_dialog_layout, null);
            // Cancel only closes the dialog, while OK saves the name and queries the service for
            // it.
            new CustomDialog.Builder(activity)
                    .setTitle(R.string.monitor_name)
                    .setContentView(view)
                    .setNegativeButton(R.string.cancel, new DismissDialogListener(this))
                    .setPositiveButton(R.string.ok, new MonitorNameConfirmListener(this, view))
                    .create().show();
            break;
        case R.id.authorization_time_start_layout:

            String defaultTime = activity.defaultStartView.getText().toString();
            // Each tap builds a new picker seeded with the field's current text; timePicker
            // keeps only the latest one.
            activity.timePicker = new DateTimePickDialog(activity,
                    defaultTime);

            // Passes the start field, the combined time view and the "startTime" key to the
            // picker; parseTime receives the same key above.
            activity.timePicker.showDialog(activity.defaultStartView,
                    activity.allTimeView, "startTime", activity);
            break;
        case R.id.authorization_time_end_layout:
            String defaultEndTime = activity.defaultEndView.getText()
                    .toString();
            // Same as the start case, but seeded from and bound to the end field with the
            // "endTime" key.
            activity.timePicker = new DateTimePickDialog(activity,
                    defaultEndTime);
            activity.timePicker.showDialog(activity.defaultEndView,
                    activity.allTimeView, "endTime", activity);
            break;
        }
    }
}
