/*
 * Lists the remote-resource groups from ResourceManager and opens RcListActivity with the tapped
 * group's id. A red-dot badge on the program-list button shows the number of active RDP sessions.
 * onResume starts a Timer that polls that number every second, and onPause cancels it. onCreate
 * must find the views before showRootDeniedDialog binds the adapter and creates the badge, because
 * onResume relies on both.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.ui.BadgeDrawable;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;


public class RcGrpActivity extends RcBaseActivity implements AdapterView.OnItemClickListener, View.OnKeyListener {
	private ArrayList<Map<String, Object>> groups = null;

	private BadgeDrawable counterDrawable;
	private ImageView programListButton;
	private TextView titleView;
	/**
	 * Holds the count last drawn on the badge, or -1 before the first draw.
	 */
	private int lastCount = -1;

	private Timer groupRefreshTimer;

	ListView groupList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rc_grp);
		groups = ResourceManager.getInstance().getRcGroups();

		groupList = (ListView) findViewById(R.id.grpListView);
		titleView = (TextView) findViewById(R.id.title);
		programListButton = (ImageView) findViewById(R.id.btn_program_list);

		showRootDeniedDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideKeyboard();

		// A cancelled Timer cannot be scheduled again, so it is dropped here and onResume creates
		// a new one. purge clears the cancelled tasks from its queue.
		if (groupRefreshTimer != null) {
			groupRefreshTimer.cancel();
			groupRefreshTimer.purge();
			groupRefreshTimer = null;
		}
	}

	@Override
	protected void onResume() {
		Log.logDebug("RcGrpActivity", "onResume");
		super.onResume();

		//设置标题
		titleView.setText(R.string.rcnav_title);
		setTitle(null);

		// Focus is requested on a later UI-thread turn, after onResume has returned.
		groupList.post(new FocusRunnable(this));

		// 启动刷新定时器
		if (groupRefreshTimer == null) {
			startRefreshTimer();
		}
	}

	protected void showRootDeniedDialog() {
		View noRcTips = (View) findViewById(R.id.no_rc_tips);
		// Each group map supplies its "name" value to grpNameTextView. With no groups, the list
		// gets no adapter and the no-resource tip is shown instead.
		if (groups.size() > 0) {
			SimpleAdapter listItemAdapter = new SimpleAdapter(this, groups, R.layout.rc_grp_list_item, new String[] {"name",}, new int[] {R.id.grpNameTextView});

			groupList.setAdapter(listItemAdapter);
			groupList.setOnItemClickListener(this);
			groupList.requestFocus();

			noRcTips.setVisibility(View.GONE);
		} else {
			noRcTips.setVisibility(View.VISIBLE);
		}

		Resources r = getResources();
		//设置右上角计数器
		BadgeDrawable badge = new BadgeDrawable(this, r.getDrawable(R.drawable.btn_session_home), r.getDrawable(R.drawable.redpoint));

		badge.setOffsetDp(7, 7);
		badge.setBadgeVisible(false);

		counterDrawable = badge;
		programListButton.setImageDrawable(badge);
		programListButton.setOnClickListener(new GroupProgramListClickListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Item maps come from getRcGroups and carry the group id under "id". CLEAR_TOP finishes
		// any activities stacked above an existing RcListActivity in the task.
		Map<String, Object> group = (Map<String, Object>) parent.getItemAtPosition(position);
		String grpId = (String) group.get("id");
		Intent intent = new Intent(this, RcListActivity.class);
		intent.putExtra("grpId", grpId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	//启动定时器--TimeTask
	private void startRefreshTimer() {
		//重置计数，确保首次立即刷新图标
		lastCount = -1;
		updateCounterIcon();
		groupRefreshTimer = new Timer("Program Counter Refresh Timer");
		// The first tick comes after 1000 ms and then repeats every 1000 ms, on the Timer's own
		// thread rather than the UI thread.
		groupRefreshTimer.schedule(new RefreshTimerTask(this), 1000, 1000);
	}

	// 更新状态
	final void updateCounterIcon() {
		int count = RdpManager.getInstance().countActiveSessions();
		// Views change only when the count changes. For example, 0 hides the button, and 3 shows
		// it with a badge reading 3.
		if (count != lastCount) {
			if (count == 0) {
				counterDrawable.setBadgeVisible(false);
				programListButton.setVisibility(View.INVISIBLE);
			} else {
				counterDrawable.setBadgeVisible(true);
				counterDrawable.setCount(count);
				programListButton.setVisibility(View.VISIBLE);
			}

			programListButton.invalidate();
			lastCount = count;
		}
	}

}
