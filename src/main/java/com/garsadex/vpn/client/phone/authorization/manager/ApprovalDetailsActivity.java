/*
 * Approver-side screen for one request, identified by the "vacationId" intent extra. onCreate
 * calls onLogout, which binds views and listeners, registers the activity in ActivityStack and
 * loads the data through showRootDeniedDialog; only after that is MdmService bound.
 * showRootDeniedDialog either redirects to MyApprovalActivity or fills the status, rights, times
 * and reason from the stored policy. An overdue request may be rewritten as status "3" while this
 * happens. hideActions removes the reply and action rows once no decision is possible, and
 * onDestroy cancels approvalTask, unbinds, dismisses the progress dialog and closes the database.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.mdm.AuthorizationPolicy;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.IMdmManager;
import com.garsadex.vpn.client.service.mdm.operation.MdmDatabase;
import com.garsadex.vpn.client.service.mdm.operation.MdmDbHelper;
import com.garsadex.vpn.client.service.mdm.operation.TimeUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ApprovalDetailsActivity extends BaseActivity {

	private Button approveButton;
	private Button returnButton;
	private ImageView backImage;
	TextView resultView;
	private TextView rightsView;
	private TextView startView;
	private TextView endView;
	private TextView allTimeView;
	private TextView commitView;
	private TextView reasonView;
	private TextView returnView;
	private LinearLayout returnLayout;
	private DateTimePickDialog formatter;
	MdmDbHelper dbHelper;

	/**
	 * Holds the applicant taken from the policy, not the approver.
	 */
	String approverName;
	String vacationId;
	EditText replyEdit;
	LinearLayout actionLayout;
	private LinearLayout reasonLayout;
	private ProgressDialog progressDialog;
	ProgressDialogHelper progressHelper;
	private ServiceConnection mdmConnection = new ApprovalServiceConnection(this);
	ApprovalTask approvalTask;
	IMdmManager mdmClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.approval_details);
		onLogout();
		// The service is bound only after onLogout has loaded and shown the data.
		bindService(new Intent(ApprovalDetailsActivity.this, MdmService.class), mdmConnection, BIND_AUTO_CREATE);
	}

	public void onLogout() {
		dbHelper = new MdmDbHelper(ApprovalDetailsActivity.this);
		formatter = new DateTimePickDialog();
		resultView = (TextView) findViewById(R.id.approval_show_result_tv);
		rightsView = (TextView) findViewById(R.id.who_application_rights_tv);
		startView = (TextView) findViewById(R.id.approval_start_time_tv);
		endView = (TextView) findViewById(R.id.approval_end_time_tv);
		allTimeView = (TextView) findViewById(R.id.approval_all_time_tv);
		reasonView = (TextView) findViewById(R.id.approval_application_reason_tv);
		returnButton = (Button) findViewById(R.id.return_bt);
		approveButton = (Button) findViewById(R.id.approval_bt);
		replyEdit = (EditText) findViewById(R.id.approval_reply_edit);
		actionLayout = (LinearLayout) findViewById(R.id.cancel_or_approval_layout);
		backImage = (ImageView) findViewById(R.id.titlebar_iv_left_approval_detail);
		reasonLayout = (LinearLayout) findViewById(R.id.application_reason_layout);
		commitView = (TextView) findViewById(R.id.approval_commit_time_tv);
		returnView = (TextView) findViewById(R.id.approval_return_tv);
		returnLayout = (LinearLayout) findViewById(R.id.approval_return_layout);

		backImage.setOnClickListener(new ApprovalDetailsClickListener(this));
		returnButton.setOnClickListener(new ApprovalDetailsClickListener(this));
		approveButton.setOnClickListener(new ApprovalDetailsClickListener(this));

		// progressDialog is still unassigned here, so the helper receives null.
		progressHelper = new ProgressDialogHelper(progressDialog, this);
		// Registers this screen in the shared ActivityStack singleton.
		ActivityStack.getInstance().addActivity(ApprovalDetailsActivity.this);
		showRootDeniedDialog();
	}

	public void showRootDeniedDialog() {
		// Null extras make getString throw; this is caught and logged, and the method returns with
		// the data views left as laid out.
		Bundle bundle = getIntent().getExtras();
		try {
			vacationId = bundle.getString("vacationId");
		} catch (Exception e) {
			Log.logError("ApprovalDetailsActivityTag", "vacationId no exist");
			return;
		}
		// When this check is true, the user is sent to MyApprovalActivity and this screen finishes
		// without filling in any details.
		if (MdmDatabase.hasAuthorizationForVacation(vacationId, dbHelper.getReadableDatabase())) {
			startActivity(new Intent(ApprovalDetailsActivity.this, MyApprovalActivity.class));
			// 结束当前页面
			ApprovalDetailsActivity.this.finish();
		} else {
			AuthorizationPolicy policy = MdmDatabase.getAuthorizationByVacationId(dbHelper.getReadableDatabase(), vacationId);
			if (null != policy) {
				String status = policy.getStatus();
				approverName = policy.getApplicant();
				Long reapply = policy.getEndTime();
				// A request is overdue once server time passes its end time; for example, end T
				// and server time T+1 counts as overdue.
				if (TimeUtils.getServerTime(ApprovalDetailsActivity.this) > reapply) {
					// If isVacationFinished reports true for statuses "1" and "2", the overdue
					// request is stored as "3" and shown as overtime with the actions hidden.
					// Otherwise the stored status is shown unchanged.
					if (MdmDatabase.isVacationFinished(dbHelper.getReadableDatabase(), vacationId, "1", "2")) {
						hideActions();
						MdmDatabase.updateStatusByVacationId(dbHelper.getReadableDatabase(), vacationId, "3");
						resultView.setText(getResources().getString(R.string.has_overtime));
						resultView.setBackground(getResources().getDrawable(R.drawable.selector_btn_overtime));

					} else {
						showStatus(status, policy);
					}
				} else {
					showStatus(status, policy);
				}

				new RightsFormatter().setRightsText(policy, this, rightsView);
				// A formatting failure is only logged; views set before it keep their text.
				try {
					startView.setText(getResources().getString(R.string.authorization_starttime_show) + formatter.formatDateTime(policy.getBeginTime()));
					endView.setText(getResources().getString(R.string.authorization_endtime_show) + formatter.formatDateTime(policy.getEndTime()));
					allTimeView.setText(formatter.formatDuration(policy.getEndTime() - policy.getBeginTime(), ApprovalDetailsActivity.this));
					commitView.setText(getResources().getString(R.string.commit_application_time) + formatter.formatDateTime(policy.getCurrentTime()));
				} catch (Exception e) {
					Log.logError("ApprovalDetailsActivityTag", "time change fail");
				}

				reasonView.setText(getResources().getString(R.string.application_reason_show) + policy.getReason());
			}
		}
	}

	@Override
	protected void onDestroy() {
		// unbindService runs before the dialog is dismissed, and an exception in either step skips
		// what remains of the block.
		try {
			if (null != approvalTask && approvalTask.getStatus() == AsyncTask.Status.RUNNING) {
				approvalTask.cancel(true);
			}
			unbindService(mdmConnection);
			progressHelper.dismiss();
		} catch (Exception e) {
			Log.logError("ApprovalDetailsActivityTag", "destory fail");
		}
		// Runs even when the try block above threw.
		dbHelper.close();
		super.onDestroy();
	}

	/**
	 * Hides the reason row and the layout holding the approve and return buttons, so no reply can
	 * be sent.
	 */
	public void hideActions() {
		reasonLayout.setVisibility(View.GONE);
		actionLayout.setVisibility(View.GONE);
	}

	/**
	 * Only status "0" leaves the action buttons available. "1" and "3" hide them, and any other
	 * value, such as "2", shows the returned label and the reject-reason row. A null status passes
	 * the first two checks and then makes endsWith throw.
	 */
	public void showStatus(String status, AuthorizationPolicy policy) {
		if ("1".equals(status)) {
			resultView.setText(getResources().getString(R.string.pass));
			resultView.setBackground(getResources().getDrawable(R.drawable.selector_btn_update_pwd));
			hideActions();
		} else if ("0".equals(status)) {
			resultView.setText(getResources().getString(R.string.wait_approval));
			resultView.setBackground(getResources().getDrawable(R.drawable.selector_btn_wait));
		} else if ("3".endsWith(status)) {
			resultView.setText(getResources().getString(R.string.has_overtime));
			resultView.setBackground(getResources().getDrawable(R.drawable.selector_btn_overtime));
			hideActions();
		} else {
			resultView.setText(getResources().getString(R.string.has_return));
			returnLayout.setVisibility(View.VISIBLE);
			resultView.setBackground(getResources().getDrawable(R.drawable.selector_btn_return));
			returnView.setText(getResources().getString(R.string.reject_reason) + policy.getAuditReply());
			hideActions();
		}
	}
}
