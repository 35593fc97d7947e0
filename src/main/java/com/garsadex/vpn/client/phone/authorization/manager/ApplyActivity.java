/*
 * Screen where the user composes a request for a time-limited authorization to lift telephone,
 * messaging, network and GPS restrictions. onCreate opens the database helper and builds a default
 * time string from the server clock. It then binds MdmService through ApplyServiceConnection and
 * calls onLogout, which finds the views, attaches click listeners and seeds the static start and
 * end fields on DateTimePickDialog. onWrongTimesChanged reveals unlock rows from a bit mask, and
 * collectUnlockFlags packs the checked toggles into that same bit layout. validateInput checks the
 * approver name, and onDestroy cancels running tasks, unbinds the service and closes the database.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.mdm.operation.MdmDbHelper;
import com.garsadex.vpn.client.service.mdm.operation.TimeUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class ApplyActivity extends BaseActivity {

	private Button commitButton;
	private LinearLayout startTimeLayout;
	private LinearLayout endTimeLayout;
	private LinearLayout approvalLayout;
	private LinearLayout unlockTelephoneLayout;
	private LinearLayout unlockMessageLayout;
	private LinearLayout unlockNetLayout;
	private LinearLayout unlockGpsLayout;
	private ToggleButton telephoneToggle;
	private ToggleButton messageToggle;
	private ToggleButton netToggle;
	private ToggleButton gpsToggle;

	/**
	 * Start components, written only by parseTime when its type argument is "startTime"; the end
	 * fields below are written for any other type.
	 */
	int startYear;
	int startMonth;
	int startDay;
	int startHour;
	int startMinute;

	int endYear;
	int endMonth;
	int endDay;
	int endHour;
	int endMinute;

	private ImageView titleImage;
	EditText reasonEdit;
	TextView monitorNameView;

	TextView allTimeView;
	TextView defaultStartView;
	TextView defaultEndView;
	/**
	 * timeFormatter is used for splitting and parsing text, while timePicker is built with the
	 * default time as its initial value.
	 */
	DateTimePickDialog timeFormatter;
	DateTimePickDialog timePicker;

	private String defaultTime;
	private ProgressDialog progressDialog;
	ProgressDialogHelper progressHelper;
	LinearLayout reasonLayout;

	/**
	 * Created at field initialisation with a reference to this activity; onDestroy must pass this
	 * same instance to unbindService.
	 */
	private ServiceConnection mdmConnection = new ApplyServiceConnection(this);
	MdmDbHelper dbHelper;
	IMdmManager mdmClient;

	ApplyAuthorizationTask submitTask;

	/**
	 * Starts true, and validateInput refuses the request while it is false; nothing in this class
	 * sets it.
	 */
	boolean approverValid = true;

	ApplyRightsTask cancelTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before onLogout runs, or every findViewById there returns
		// null.
		setContentView(R.layout.soilder_application_authorization);
		dbHelper = new MdmDbHelper(ApplyActivity.this);
		timeFormatter = new DateTimePickDialog();
		// The default comes from TimeUtils server time, not the device clock, and it must be ready
		// before onLogout reads it.
		defaultTime = DateTimePickDialog.formatChineseDateTime(TimeUtils.getServerTime(ApplyActivity.this), ApplyActivity.this);
		bindService(new Intent(ApplyActivity.this, MdmService.class), mdmConnection, BIND_AUTO_CREATE);
		// Despite its name, onLogout does the view setup here and depends on the layout and
		// defaultTime set above.
		onLogout();
	}

	@SuppressWarnings("deprecation")
	public void onLogout() {
		startTimeLayout = (LinearLayout) findViewById(R.id.authorization_time_start_layout);
		unlockTelephoneLayout = (LinearLayout) findViewById(R.id.unlock_telephone_layout);
		unlockMessageLayout = (LinearLayout) findViewById(R.id.unlock_message_layout);
		unlockNetLayout = (LinearLayout) findViewById(R.id.unlock_net_layout);
		unlockGpsLayout = (LinearLayout) findViewById(R.id.unlock_gps_layout);
		approvalLayout = (LinearLayout) findViewById(R.id.approval_layout);
		reasonLayout = (LinearLayout) findViewById(R.id.application_reason_layout);
		telephoneToggle = (ToggleButton) findViewById(R.id.tgl_telephone);
		messageToggle = (ToggleButton) findViewById(R.id.tgl_message);
		netToggle = (ToggleButton) findViewById(R.id.tgl_net);
		gpsToggle = (ToggleButton) findViewById(R.id.tgl_gps);
		reasonEdit = (EditText) findViewById(R.id.application_reason_edit);
		endTimeLayout = (LinearLayout) findViewById(R.id.authorization_time_end_layout);
		defaultStartView = (TextView) findViewById(R.id.tv_default_starttime);
		defaultEndView = (TextView) findViewById(R.id.tv_default_endtime);
		titleImage = (ImageView) findViewById(R.id.titlebar_iv_application);
		allTimeView = (TextView) findViewById(R.id.authorization_all_time);
		commitButton = (Button) findViewById(R.id.commit_authorization);
		monitorNameView = (TextView) findViewById(R.id.monitor_name_tv);
		// Replaces the formatter already created in onCreate with a fresh instance.
		timeFormatter = new DateTimePickDialog();
		timePicker = new DateTimePickDialog(ApplyActivity.this, defaultTime);

		defaultStartView.setText(defaultTime);
		defaultEndView.setText(defaultTime);

		startTimeLayout.setOnClickListener(new ApplyActivityClickListener(this));
		endTimeLayout.setOnClickListener(new ApplyActivityClickListener(this));
		titleImage.setOnClickListener(new ApplyActivityClickListener(this));
		commitButton.setOnClickListener(new ApplyActivityClickListener(this));
		approvalLayout.setOnClickListener(new ApplyActivityClickListener(this));

		// The approver name is pre-filled from preferences and falls back to an empty string,
		// which validateInput then rejects.
		String monitorName = EMMPrefs.getString2(this, "key.String.MONITOR_NAME", "");
		// progressDialog has not been assigned at this point, so the helper receives null.
		progressHelper = new ProgressDialogHelper(progressDialog, this);
		monitorNameView.setText(monitorName);

		// These are static fields shared through DateTimePickDialog, and both start and end begin
		// at the same default text.
		DateTimePickDialog.startTimeText = defaultTime;
		DateTimePickDialog.endTimeText = defaultTime;
		// The start fields are parsed as ints and then reassembled, so leading zeros drop out: a
		// minute of "05" comes back as "5" before parseDateTimeMillis reads the string.
		parseTime(defaultTime, "startTime", ApplyActivity.this);
		String startTime = startYear + getResources().getString(R.string.year) + startMonth + getResources().getString(R.string.month) + startDay
				+ getResources().getString(R.string.days) + startHour + "：" + startMinute;
		DateTimePickDialog.startMillis = timeFormatter.parseDateTimeMillis(startTime);
		// End millis are taken from the start string too, so the range begins at zero length until
		// the picker changes it.
		DateTimePickDialog.endMillis = timeFormatter.parseDateTimeMillis(startTime);
	}

	@Override
	protected void onDestroy() {
		// Only RUNNING tasks are cancelled; cancel(true) also interrupts the worker thread. An
		// exception at any step skips the remaining steps of this block and is only logged.
		try {
			if (null != submitTask && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
				submitTask.cancel(true);
			}
			if (null != cancelTask && cancelTask.getStatus() == AsyncTask.Status.RUNNING) {
				cancelTask.cancel(true);
			}
			progressHelper.dismiss();
			unbindService(mdmConnection);
		} catch (Exception e) {
			Log.logError("ApplyActivityTag", "destroy is fail");
		}
		// This runs outside the try, so the database helper is closed even when the steps above
		// threw.
		dbHelper.close();
		super.onDestroy();
	}

	/**
	 * Splits the text on the day marker into date and time, the date on the year and month
	 * markers, and the time on an ASCII colon, then trims and parses each piece. Null or empty
	 * input leaves every field unchanged, and a non-numeric piece throws NumberFormatException to
	 * the caller.
	 */
	public void parseTime(String timeForParse, String type, Context context) {
		if (!TextUtils.isEmpty(timeForParse)) {
			String date = timeFormatter.splitAt(timeForParse, context.getResources().getString(R.string.days), "index", "front");
			String time = timeFormatter.splitAt(timeForParse, context.getResources().getString(R.string.days), "index", "back");
			String year = timeFormatter.splitAt(date, context.getResources().getString(R.string.year), "index", "front");
			// date is narrowed to the part after the year marker, so the month split below sees
			// only month and day.
			date = timeFormatter.splitAt(date, context.getResources().getString(R.string.year), "index", "back");
			String month = timeFormatter.splitAt(date, context.getResources().getString(R.string.month), "index", "front");
			String day = timeFormatter.splitAt(date, context.getResources().getString(R.string.month), "index", "back");
			String hour = timeFormatter.splitAt(time, ":", "index", "front");
			String minute = timeFormatter.splitAt(time, ":", "index", "back");
			if ("startTime".equals(type)) {
				startYear = Integer.parseInt(year.trim());
				startMonth = Integer.parseInt(month.trim());
				startDay = Integer.parseInt(day.trim());
				startHour = Integer.parseInt(hour.trim());
				startMinute = Integer.parseInt(minute.trim());
			} else {
				endYear = Integer.parseInt(year.trim());
				endMonth = Integer.parseInt(month.trim());
				endDay = Integer.parseInt(day.trim());
				endHour = Integer.parseInt(hour.trim());
				endMinute = Integer.parseInt(minute.trim());
			}
		}
	};

	/**
	 * Hides all four unlock rows and the reason row. onWrongTimesChanged can show the unlock rows
	 * again, but nothing here shows the reason row again.
	 */
	public void showRootDeniedDialog() {
		unlockGpsLayout.setVisibility(View.GONE);
		unlockTelephoneLayout.setVisibility(View.GONE);
		unlockMessageLayout.setVisibility(View.GONE);
		unlockNetLayout.setVisibility(View.GONE);
		reasonLayout.setVisibility(View.GONE);
	}

	/**
	 * Bit 2 is GPS, 4 telephone, 8 message and 0x10 net. This method only ever makes rows visible:
	 * for example 6 shows the GPS and telephone rows and hides nothing.
	 */
	public void onWrongTimesChanged(int wrongTimes) {
		if ((wrongTimes & 2) != 0) {
			unlockGpsLayout.setVisibility(View.VISIBLE);
		}
		if ((wrongTimes & 4) != 0) {
			unlockTelephoneLayout.setVisibility(View.VISIBLE);
		}
		if ((wrongTimes & 8) != 0) {
			unlockMessageLayout.setVisibility(View.VISIBLE);
		}
		if ((wrongTimes & 0x10) != 0) {
			unlockNetLayout.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Uses the same bit layout as onWrongTimesChanged. For example, message and GPS checked gives
	 * 8 | 2 = 10; nothing checked gives 0.
	 */
	public int collectUnlockFlags() {
		int unlockEventFlags = 0;

		if (telephoneToggle.isChecked()) {
			// A plain assignment is enough here because this is the first bit set and the value is
			// still 0.
			unlockEventFlags = 4;
		}

		if (messageToggle.isChecked()) {
			unlockEventFlags |= 8;
		}

		if (netToggle.isChecked()) {
			unlockEventFlags |= 0x10;
		}

		if (gpsToggle.isChecked()) {
			unlockEventFlags |= 2;
		}

		return unlockEventFlags;
	}

	/**
	 * Checks run in a fixed order: name present, then approverValid, then not the current user.
	 * Each failure shows its own toast and returns false. The self-check compares names exactly
	 * without trimming, and it is skipped when no user is stored.
	 */
	public boolean validateInput() {
		String monitorName = monitorNameView.getText().toString();
		if (TextUtils.isEmpty(monitorName)) {
			ToastUtils.showToast(this, R.string.approval_name_is_not_null);
		} else if (!approverValid) {
			ToastUtils.showToast(this, R.string.no_approval_person);
		} else {
			String userName = EMMPrefs.getStringOrNull(this, "key.String.EMM_USER");
			if (!TextUtils.isEmpty(userName) && userName.equals(monitorName)) {
				ToastUtils.showToast(this, R.string.approval_person_is_not_myself);
			} else {
				return true;
			}
		}

		return false;
	}
}
