package com.garsadex.vpn.client.phone.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.vpn.client.phone.authorization.manager.ApplyActivity;
import com.garsadex.vpn.client.phone.authorization.manager.ApprovalDetailsActivity;
import com.garsadex.vpn.client.phone.authorization.manager.AuthorzationManagerActivity;
import com.garsadex.vpn.client.phone.authorization.manager.MyApplyActivity;
import com.garsadex.vpn.client.phone.authorization.manager.MyApprovalActivity;

import android.widget.DatePicker;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import java.util.Calendar;
import org.robolectric.shadows.ShadowDialog;

import org.junit.Test;

/** X8: temporary rights, asked of an approver through the MDM server, and the approver's answer. */
public class MdmAuthorizationTest extends MdmTestBase {

	/** The approver's button (the approver types a reply first) and the status that the applicant then sees. */
	protected String decision() {
		return "approval_bt";
	}

	protected String statusAfter() {
		return "Approved";
	}

	@Test
	public void requestReachesServerAndTheDecisionChangesItsStatus() {
		loginAndRegister();
		device.command("tap More");
		device.waitFor(1000);
		device.command("tap Rights request");
		device.waitFor(1000);
		assertEquals(AuthorzationManagerActivity.class, device.current().getClass());
		device.command("tap application_tv");
		device.waitFor(1500);
		assertEquals(ApplyActivity.class, device.current().getClass());
		device.command("tap approval_layout");
		device.waitFor(500);
		device.command("type monitor_name_et manager");
		device.command("tap Ok");
		awaitRequest("auditor_info", 10000);
		// The unlock rows show once the app has handled the server's answer.
		waitForScreen("#tgl_net", 10);
		device.command("tap tgl_net");
		device.command("type application_reason_edit Need the network");
		// The user turns the start a day on and the end two (the device has no picker command): a start left at the
		// minute that the screen opened at lies in the past once that minute has gone by.
		turnDaysOn("authorization_time_start_layout", 1);
		turnDaysOn("authorization_time_end_layout", 2);
		// The end time as the applicant picked it, which the approver then sees.
		String picked = ((TextView) device.current().findViewById(R.id.tv_default_endtime)).getText().toString()
				.replaceAll("(\\d+)年(\\d+)月(\\d+)日 ?(\\d+:\\d+)", "$1-$2-$3 $4:00");
		device.command("tap commit_authorization");
		awaitRequest("vacation_apply", 10000);
		device.waitFor(1500);
		assertEquals(MyApplyActivity.class, device.current().getClass());
		String mine = device.command("screen");
		assertTrue(mine, mine.contains("#wait_approval_tv \"Waiting for approval(1)\""));

		// The approver is this device (auditors.properties): the request reaches it at its next pull.
		device.command("broadcast android.net.conn.CONNECTIVITY_CHANGE");
		awaitRequest("ack VacationInfo", 20000);
		device.command("key BACK");
		device.waitFor(1000);
		assertEquals(AuthorzationManagerActivity.class, device.current().getClass());
		device.command("tap approve_record_layout");
		device.waitFor(1000);
		assertEquals(MyApprovalActivity.class, device.current().getClass());
		device.command("tap wait_show_rights_tv");
		device.waitFor(1000);
		assertEquals(ApprovalDetailsActivity.class, device.current().getClass());
		String details = device.command("screen");
		assertTrue(details, details.contains("#approval_end_time_tv \"End: " + picked + "\""));
		device.command("type approval_reply_edit Not now");
		device.command("tap " + decision());
		device.waitFor(500);
		String question = device.command("screen");
		assertTrue(question, question.matches("(?s).*#dialog_message \"(Approve|Reject) the request from \\S+\\?\".*"));
		device.command("tap Ok");
		awaitRequest("vacation_audit", 10000);
		String approvals = waitForScreen("Completed(1)", 10);
		assertTrue(approvals, approvals.contains("#monitor_wait_approval_tv \"Waiting for approval(0)\""));
		// The server's answer to the applicant (this device again) comes at its next pull.
		device.command("broadcast android.net.conn.CONNECTIVITY_CHANGE");
		for (int i = 0; i < 40 && mdm.requests().stream().filter(r -> r.contains("ack VacationInfo")).count() < 2; i++) {
			device.waitFor(500);
		}
		device.command("key BACK");
		device.waitFor(1000);
		device.command("tap application_record_layout");
		String after = waitForScreen("Completed(1)", 10);
		assertEquals(MyApplyActivity.class, device.current().getClass());
		assertTrue(after, after.contains("#wait_approval_tv \"Waiting for approval(0)\""));
		assertTrue(after, after.contains("\"" + statusAfter() + "\""));
	}

	/** Opens the row's date picker, turns its date the given days on and confirms. */
	private void turnDaysOn(String row, int days) {
		device.command("tap " + row);
		device.waitFor(500);
		DatePicker picker = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datepicker);
		Calendar day = Calendar.getInstance();
		day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		day.add(Calendar.DAY_OF_MONTH, days);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		device.command("tap Ok");
		device.waitFor(500);
	}
}
