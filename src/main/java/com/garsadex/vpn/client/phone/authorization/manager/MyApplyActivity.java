/*
 * Lists the current device's own authorization applications in two foldable sections, waiting and
 * finished. onCreate calls onLogout, which first runs expireAuthorizations for this device_id. It
 * then queries the waiting ("0") and finished entries and turns each list into row maps through
 * RightsFormatter.buildRightsList. The section headers show the row counts, adapters are attached,
 * and ListHeightHelper sizes both lists. The database helper stays open while
 * ApplicationListAdapter holds it and is closed in onDestroy.
 */
package com.garsadex.vpn.client.phone.authorization.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.mdm.AuthorizationPolicy;
import com.garsadex.vpn.client.service.mdm.operation.MdmDatabase;
import com.garsadex.vpn.client.service.mdm.operation.MdmDbHelper;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyApplyActivity extends BaseActivity {

	private TextView waitCountView;
	private TextView finishCountView;
	private ImageView backImage;
	ListView finishedList;
	ListView unfinishedList;
	SimpleAdapter waitAdapter;
	private ApplicationListAdapter finishedAdapter;
	private MdmDbHelper dbHelper;
	private LinearLayout waitLayout;
	private LinearLayout finishLayout;
	private TextView titleView;
	private ListHeightHelper listStyler;
	private RightsFormatter listHelper;
	ImageView waitArrow;
	ImageView finishArrow;
	/**
	 * Both fold counters start at 2. onLogout adds 1 to the waiting counter when it collapses that
	 * list at startup.
	 */
	int waitFoldState = 2;
	int finishFoldState = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_application);
		onLogout();
	}

	public void onLogout() {
		waitCountView = (TextView) findViewById(R.id.wait_approval_tv);
		finishCountView = (TextView) findViewById(R.id.has_finish_tv);
		backImage = (ImageView) findViewById(R.id.titlebar_iv_left_my_application);
		finishedList = (ListView) findViewById(R.id.has_finish_list);
		unfinishedList = (ListView) findViewById(R.id.not_finish_list);
		waitLayout = (LinearLayout) findViewById(R.id.apply_wait_approval_layout);
		finishLayout = (LinearLayout) findViewById(R.id.apply_has_end_layout);
		waitArrow = (ImageView) findViewById(R.id.wait_up_iv);
		finishArrow = (ImageView) findViewById(R.id.finish_up_iv);
		titleView = (TextView) findViewById(R.id.my_application_tv);

		MyApplyClickListener listener = new MyApplyClickListener(MyApplyActivity.this);
		backImage.setOnClickListener(listener);
		waitLayout.setOnClickListener(listener);
		finishLayout.setOnClickListener(listener);
		titleView.setOnClickListener(listener);
		listStyler = new ListHeightHelper();

		dbHelper = new MdmDbHelper(MyApplyActivity.this);

		listHelper = new RightsFormatter();

		// These empty lists are replaced by the query results below.
		List<AuthorizationPolicy> waitList = new ArrayList<AuthorizationPolicy>();
		List<AuthorizationPolicy> finishList = new ArrayList<AuthorizationPolicy>();

		// Runs before the waiting query, so any status changes it writes are already reflected in
		// the list read next.
		MdmDatabase.expireAuthorizations(dbHelper.getReadableDatabase(), MdmManager.getValue("device_id"), "0",
				MyApplyActivity.this, "application");
		waitList = MdmDatabase.getAuthorizations(dbHelper.getReadableDatabase(), MdmManager.getValue("device_id"),
				"0", "application");
		List<Map<String, Object>> resultList = listHelper.buildRightsList(waitList, "application", MyApplyActivity.this);

		// The count shown is the number of built rows, not the size of the raw policy list.
		waitCountView.setText(getResources().getString(R.string.wait_approval) + "(" + (resultList.size()) + ")");

		// A long waiting list starts collapsed: 8 rows hide the list, switch to the up arrow and
		// raise the counter to 3, while 7 rows stay expanded.
		if (resultList.size() >= 8) {
			unfinishedList.setVisibility(View.GONE);
			waitArrow.setImageResource(R.drawable.up);
			waitFoldState = waitFoldState + 1;
		}

		finishList = MdmDatabase.getFinishedAuthorizations(dbHelper.getReadableDatabase(), MdmManager.getValue("device_id"),
				"application");
		List<Map<String, Object>> finishMapList = listHelper.buildRightsList(finishList, "application", MyApplyActivity.this);
		finishCountView.setText(getResources().getString(R.string.has_finish) + "(" + (finishMapList.size()) + ")");

		// SimpleAdapter matches the three map keys, by position, to the three view ids, so each
		// row map needs these exact keys.
		waitAdapter = new SimpleAdapter(MyApplyActivity.this, resultList, R.layout.application_wait_item, new String[] { "right_settings", "id", "applicationTiem" },
				new int[] { R.id.wait_show_rights_tv, R.id.wait_hide_id_layout, R.id.wait_application_time });
		// The adapter receives dbHelper, so the helper must stay open until onDestroy.
		finishedAdapter = new ApplicationListAdapter(MyApplyActivity.this, finishMapList, dbHelper);

		finishedList.setAdapter(finishedAdapter);
		unfinishedList.setAdapter(waitAdapter);

		// Item clicks are handled only for the waiting list here.
		unfinishedList.setOnItemClickListener(new MyApplyItemClickListener(MyApplyActivity.this));
		// Heights are set after both adapters are attached.
		listStyler.setListViewHeight(unfinishedList);
		listStyler.setListViewHeight(finishedList);
		unfinishedList.setFocusable(false);
		finishedList.setFocusable(false);
	}

	@Override
	protected void onDestroy() {
		// Closes the helper that the finished-list adapter has been using.
		dbHelper.close();
		super.onDestroy();
	}
}
