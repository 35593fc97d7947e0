/*
 * Read-only view of one submitted authorization request, looked up by the "id" intent extra.
 * onCreate inflates the layout and calls onLogout, which loads the AuthorizationPolicy from the
 * local database and decides whether to offer the QR scan row. onLogout then closes the database
 * and fills in the status, rights, times, reason and approver. showStatus turns the status code
 * into a label and a background drawable.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.mdm.AuthorizationPolicy;
import com.garsadex.vpn.client.service.mdm.operation.MdmDatabase;
import com.garsadex.vpn.client.service.mdm.operation.MdmDbHelper;
import com.garsadex.vpn.client.service.mdm.operation.TimeUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class ApplyDetailsActivity extends BaseActivity {

	private ImageView backImage;
	private TextView approvalView;
	private TextView startView;
	private TextView endView;
	private LinearLayout approvalPersonLayout;
	private LinearLayout scanLayout;
	private TextView allTimeView;
	private TextView commitView;
	private TextView rightsView;
	private TextView reasonView;
	private TextView returnView;
	private TextView resultView;
	private DateTimePickDialog formatter;
	private MdmDbHelper dbHelper;

	private String applicationId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_details);
		onLogout();
	}

	public void onLogout() {
		// If the intent carries no extras, bundle is null and getString throws. That exception is
		// caught, and the method returns before any view is bound. A missing "id" key only yields
		// null and does not stop the method.
		Bundle bundle = getIntent().getExtras();
		try {
			applicationId = bundle.getString("id");
		} catch (Exception e) {
			Log.logError("ApplyDetailsActivityTag", "id no exist");
			return;
		}
		dbHelper = new MdmDbHelper(ApplyDetailsActivity.this);
		formatter = new DateTimePickDialog();
		backImage = (ImageView) findViewById(R.id.titlebar_iv_left_application_detail);
		resultView = (TextView) findViewById(R.id.show_result_tv);
		rightsView = (TextView) findViewById(R.id.rights_tv);
		startView = (TextView) findViewById(R.id.starttime_tv);
		endView = (TextView) findViewById(R.id.endtime_tv);
		allTimeView = (TextView) findViewById(R.id.alltime_tv);
		reasonView = (TextView) findViewById(R.id.reason_tv);
		commitView = (TextView) findViewById(R.id.committime_tv);
		approvalView = (TextView) findViewById(R.id.approval_tv);
		returnView = (TextView) findViewById(R.id.application_return_tv);
		approvalPersonLayout = (LinearLayout) findViewById(R.id.approval_person_layout);
		scanLayout = (LinearLayout) findViewById(R.id.show_need_scan_layout);

		AuthorizationPolicy policy = MdmDatabase.getAuthorizationById(dbHelper.getReadableDatabase(), applicationId);

		boolean isScanAvailable = EMMPrefs.getBoolean2(ApplyDetailsActivity.this, "key.boolean.SCAN_ENABLE", false);
		int scanStatus = EMMPrefs.getInt2(ApplyDetailsActivity.this, "key.int.SCAN_QRCODE_STATUS", 1);
		// The scan row appears only when all five conditions hold: status "1", scanning enabled,
		// no monitor record for this id, scan status 1 (the default when unset), and server time
		// still before the end time.
		if ("1".equals(policy.getStatus()) && isScanAvailable && !MdmDatabase.isMonitorById(dbHelper.getReadableDatabase(), applicationId)
				&& (scanStatus == 1) && (TimeUtils.getServerTime(this) < policy.getEndTime())) {
			scanLayout.setVisibility(View.VISIBLE);
		}
		// The database is not read after this point; the rest of the method works only from
		// policy.
		dbHelper.close();

		// showStatus also sets and shows the reject-reason text when the status is "2".
		showStatus(policy);

		if ("2".equals(policy.getStatus())) {
			returnView.setVisibility(View.VISIBLE);
			returnView.setText(getResources().getString(R.string.reject_reason) + policy.getAuditReply());
		}

		// RightsFormatter writes the granted-rights text into rightsView from the policy.
		new RightsFormatter().setRightsText(policy, this, rightsView);

		// If any formatting step throws, the error is only logged. Views set before the failure
		// keep their new text, and the later views keep their layout defaults.
		try {
			startView.setText(getResources().getString(R.string.authorization_starttime_show) + formatter.formatDateTime(policy.getBeginTime()));
			endView.setText(getResources().getString(R.string.authorization_endtime_show) + formatter.formatDateTime(policy.getEndTime()));
			// The duration is end minus begin in the stored time unit; for example, begin 1000 and
			// end 4600 pass 3600 to formatDuration.
			allTimeView.setText(formatter.formatDuration(policy.getEndTime() - policy.getBeginTime(), ApplyDetailsActivity.this));
			commitView.setText(getResources().getString(R.string.commit_application_time) + formatter.formatDateTime(policy.getCurrentTime()));
		} catch (Exception e) {
			Log.logError("ApplyDetailsActivityTag", "time change fail");
		}
		reasonView.setText(getResources().getString(R.string.application_reason_show) + policy.getReason());

		// The approver row is hidden entirely when the policy has no auditor, whether that value
		// is null or empty.
		if (!TextUtils.isEmpty(policy.getAuditer())) {
			approvalView.setText(getResources().getString(R.string.approval_person_show) + policy.getAuditer());
		} else {
			approvalPersonLayout.setVisibility(View.GONE);
		}
		backImage.setOnClickListener(new FinishActivityClickListener(this));
		scanLayout.setOnClickListener(new ScanQrClickListener(this));
	}

	/**
	 * Maps "1" to passed, "0" to waiting and "2" to returned; any other value, including null,
	 * falls through to the overtime label.
	 */
	public void showStatus(AuthorizationPolicy policy) {
		if ("1".equals(policy.getStatus())) {
			resultView.setText(getResources().getString(R.string.pass));
			resultView.setBackground(getResources().getDrawable(R.drawable.selector_btn_update_pwd));
		} else if ("0".equals(policy.getStatus())) {
			resultView.setText(getResources().getString(R.string.wait_approval));
			resultView.setBackground(getResources().getDrawable(R.drawable.selector_btn_wait));
		} else if ("2".equals(policy.getStatus())) {
			resultView.setText(getResources().getString(R.string.has_return));
			resultView.setBackground(getResources().getDrawable(R.drawable.selector_btn_return));
		} else {
			resultView.setText(getResources().getString(R.string.has_overtime));
			resultView.setBackground(getResources().getDrawable(R.drawable.selector_btn_overtime));
		}

		if ("2".equals(policy.getStatus())) {
			returnView.setVisibility(View.VISIBLE);
			returnView.setText(getResources().getString(R.string.reject_reason) + policy.getAuditReply());
		}
	}
}
