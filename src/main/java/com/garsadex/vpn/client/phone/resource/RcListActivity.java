/*
 * Shows the remote programs of one group, chosen by the "grpId" intent extra, either as a plain
 * list or as a paged icon grid. The choice is kept in the "settings.iconMode" setting. onCreate
 * loads the programs, then sets up the title, badge and toolbar listeners, then builds whichever
 * view the setting selects; toggleIconMode switches views later. A Timer started in onResume and
 * cancelled in onPause polls the active RDP session count for the badge every second.
 * onWrongTimesChanged moves the toolbar between its edit, search and normal states.
 */
package com.garsadex.vpn.client.phone.resource;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ResourceTabActivity;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.connection.IconLoader;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.ui.BadgeDrawable;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

public class RcListActivity extends RcListBaseActivity implements View.OnTouchListener {
	IconLoader iconLoader;

	private TextView titleView;
	private BadgeDrawable counterDrawable;
	private ImageView programListButton;
	/**
	 * Holds the count last drawn on the badge, or -1 before the first draw.
	 */
	private int lastCount = -1;

	private Timer listRefreshTimer;

	//规定虚拟行数、列数
	int columns = 4;
	/**
	 * buildPages sizes each page as columns * rows = 12 programs, and every grid gets 4 columns.
	 */
	int rows = 3;

	private FrameLayout listParent = null;
	private PageControlView pageControl = null;

	private GridView gridView;
	/**
	 * Holds one adapter per icon page; the list is cleared and refilled on every buildPages call.
	 */
	ArrayList<BaseAdapter> pageAdapters = new ArrayList<BaseAdapter>();

	protected RelativeLayout titleBar = null;
	protected EditText searchInput;
	protected ImageView searchClearButton = null;
	protected ImageView backButton = null;

	private ImageView modeToggleButton = null;
	private Button confirmButton = null;
	private Button editButton = null;
	private Button cancelButton = null;

	private GestureDetector gestureDetector;
	public boolean iconMode;

	private RelativeLayout globalSearchLayout = null;
	/**
	 * These are compile-time constants, so they can serve as case labels in onWrongTimesChanged.
	 */
	private final int modeDefault = 1;
	private final int modeEdit = 2;
	private final int modeSearch = 3;
	private final int modeSearchBack = 4;
	private final int modeNormal = 5;

	private boolean searchActive = false;

	ArrayList<Map<String, Object>> programs;
	private ArrayList<Map<String, Object>> programCache = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On this path every view field stays null.
		if (SystemConfiguration.getInstance().isCrashed()) {
			return;
		}

		setContentView(R.layout.rc_rclist);
		titleView = (TextView) findViewById(R.id.title);
		programListButton = (ImageView) findViewById(R.id.btn_program_list);
		listParent = (FrameLayout) findViewById(R.id.list_parent);
		groupLayout = (LinearLayout) findViewById(R.id.icon_linearlayout);
		scrollLayout = (ScrollLayout) findViewById(R.id.icon_mode_container);
		pageControl = (PageControlView) findViewById(R.id.page_control);
		modeToggleButton = (ImageView) findViewById(R.id.rc_icon_mode);
		confirmButton = (Button) findViewById(R.id.rc_icon_sucess);
		editButton = (Button) findViewById(R.id.rc_icon_editor);
		cancelButton = (Button) findViewById(R.id.rc_icon_cancel);
		globalSearchLayout = (RelativeLayout) findViewById(R.id.rc_gobal_search);
		titleBar = (RelativeLayout) findViewById(R.id.list_title);
		searchClearButton = (ImageView) findViewById(R.id.rc_search_clean);
		backButton = (ImageView) findViewById(R.id.rc_back);
		groupLayout.setOnTouchListener(this);

		// Icon mode is the default when the setting has never been saved.
		iconMode = SettingManager.getInstance().getSettingBoolean("settings.iconMode", true);

		gestureDetector = new GestureDetector(this, new RcFlingGestureListener(this));

		// showUsernameDialog must run first, because it fills programs, which applyViewMode reads
		// when it builds the pages or the list.
		showUsernameDialog();

		showRootDeniedDialog();

		applyViewMode();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		//先交给图标布局处理手势
		groupLayout.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();

		final View openCtcp = (View) findViewById(R.id.rcListView);
		// onCreate builds no layout while the configuration is marked as crashed.
		if (openCtcp == null) {
			return;
		}

		openCtcp.post(new RequestFocusRunnable(this, openCtcp));

		// 启动刷新定时器
		if (listRefreshTimer == null) {
			// The timer is null on the first resume and after every onPause, so only one Timer
			// exists at a time.
			createUsernameDialog();
		}

		// Re-applies the search bar setup on every resume, not only from onCreate.
		onLogout();
	}

	//暂停定时器
	@Override
	protected void onPause() {
		super.onPause();

		// A cancelled Timer cannot be reused, so the field is set to null and onResume starts a
		// new one.
		if (listRefreshTimer != null) {
			listRefreshTimer.cancel();
			listRefreshTimer.purge();
			listRefreshTimer = null;
		}
	}

	@Override
	public void onBackPressed() {
		((ResourceTabActivity) getParent()).setLoginToken(null);
		// Clears the login token that showUsernameDialog set to the group id. getParent must be a
		// ResourceTabActivity, or the cast fails.
		super.onBackPressed();
	}

	private void showUsernameDialog() {
		String grpId = getIntent().getStringExtra("grpId");

		programs = ResourceManager.getInstance().getRcsByGroup(grpId);
		// If no list is returned, an empty one is used instead, so initListView and buildPages
		// always receive a list.
		if (programs == null) {
			programs = new ArrayList<Map<String, Object>>();
		}

		initListView(programs);

		((ResourceTabActivity) getParent()).setLoginToken(grpId);
	}

	protected void showRootDeniedDialog() {
		String grpId = getIntent().getStringExtra("grpId");

		// Without a grpId, the title, badge and all toolbar listeners stay unset.
		if (grpId != null) {
			Map<String, Object> group = ResourceManager.getInstance().getRcGroup(grpId);
			// The title comes from the "name" entry of the group map, and setTitle(null) clears
			// the window's own title.
			titleView.setText((CharSequence) group.get("name"));
			setTitle(null);

			Resources r = getResources();
			//设置右上角计数器
			BadgeDrawable badge = new BadgeDrawable(this, r.getDrawable(R.drawable.btn_session_home), r.getDrawable(R.drawable.redpoint));

			badge.setOffsetDp(7, 7);
			badge.setBadgeVisible(false);

			counterDrawable = badge;
			programListButton.setImageDrawable(badge);
			programListButton.setOnClickListener(new ListProgramListClickListener(this));
			onLogout();
			modeToggleButton.setOnClickListener(new RcRefreshClickListener(this));
			confirmButton.setOnClickListener(new RcDisableModeClickListener(this));
			editButton.setOnClickListener(new RcEnableModeClickListener(this));
			searchClearButton.setOnClickListener(new RcClearSearchClickListener(this));
			backButton.setOnClickListener(new RcBackClickListener(this));
		}

	}

	void onWrongTimesChanged(int wrongTimes) {
		// Values 1 to 5 select a toolbar state, and any other value changes nothing.
		// modeSearchBack re-enters modeDefault when inFavoriteMode is set and modeEdit otherwise.
		switch (wrongTimes) {
			case modeDefault:
				cancelButton.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
				modeToggleButton.setVisibility(View.GONE);
				confirmButton.setVisibility(View.VISIBLE);
				globalSearchLayout.setVisibility(View.INVISIBLE);
				break;
			case modeEdit:
				confirmButton.setVisibility(View.GONE);
				editButton.setVisibility(View.VISIBLE);
				modeToggleButton.setVisibility(View.VISIBLE);
				if (ResourceManager.getInstance().hasSpecialRc()) {
					globalSearchLayout.setVisibility(View.VISIBLE);
				}
				break;
			case modeSearch:
				titleBar.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
				modeToggleButton.setVisibility(View.GONE);
				// If groupLayout is GONE the list is showing, so the list is disabled. In icon
				// mode, the scroll layout and the grid of its current page are disabled instead.
				if (groupLayout.getVisibility() == View.GONE) {
					getListView().setEnabled(false);
				} else {
					scrollLayout.setEnabled(false);
					scrollLayout.getChildAt(scrollLayout.getCurScreen()).setEnabled(false);
				}
				cancelButton.setVisibility(View.VISIBLE);
				searchClearButton.setVisibility(View.VISIBLE);
				break;
			case modeSearchBack:
				if (inFavoriteMode) {
					onWrongTimesChanged(modeDefault);
				} else {
					onWrongTimesChanged(modeEdit);
				}
				break;
			case modeNormal:
				cancelButton.setVisibility(View.GONE);
				searchClearButton.setVisibility(View.GONE);
				titleBar.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
				modeToggleButton.setVisibility(View.VISIBLE);
				if (groupLayout.getVisibility() == View.GONE) {
					getListView().setEnabled(true);
				} else {
					scrollLayout.setEnabled(true);
					scrollLayout.getChildAt(scrollLayout.getCurScreen()).setEnabled(true);
				}
				break;
		}
	}

	private void createUsernameDialog() {
		// 重置计数，确保首次立即刷新图标
		lastCount = -1;
		updateCounterIcon();
		listRefreshTimer = new Timer("Program Counter Refresh Timer");
		listRefreshTimer.schedule(new RcRefreshTimerTask(this), 1000, 1000);
	}

	// 更新列表首位计数器
	final void updateCounterIcon() {
		int count = RdpManager.getInstance().countActiveSessions();
		// Views change only when the count changes. For example, a count of 2 after 0 shows the
		// button with a badge reading 2.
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

	//设置图标模式
	final void toggleIconMode() {
		// Both branches save the new mode immediately with saveSettings, then swap the visible
		// container and rebuild its content.
		if (iconMode) {
			iconMode = false;
			final SettingManager settingManager = SettingManager.getInstance();

			settingManager.putSetting("settings.iconMode", iconMode);
			settingManager.saveSettings();

			listParent.setVisibility(View.VISIBLE);
			groupLayout.setVisibility(View.GONE);
			modeToggleButton.setImageResource(R.drawable.es_list);
			//退出时刷新，list，刷新RCs
			refreshList();
		} else {
			iconMode = true;
			final SettingManager settingManager = SettingManager.getInstance();
			settingManager.putSetting("settings.iconMode", iconMode);
			settingManager.saveSettings();

			listParent.setVisibility(View.GONE);
			groupLayout.setVisibility(View.VISIBLE);
			modeToggleButton.setImageResource(R.drawable.es_icon);

			//打开时刷新，icon
			buildPages();
		}
	}

	/**
	 * Performs the same view switch as toggleIconMode but neither flips nor saves the setting.
	 */
	private void applyViewMode() {
		if (iconMode) {
			listParent.setVisibility(View.GONE);
			groupLayout.setVisibility(View.VISIBLE);
			modeToggleButton.setImageResource(R.drawable.es_icon);

			//打开时刷新，icon
			buildPages();

		} else {
			listParent.setVisibility(View.VISIBLE);
			groupLayout.setVisibility(View.GONE);
			modeToggleButton.setImageResource(R.drawable.es_list);

			//退出时刷新，list，刷新RCs
			refreshList();
		}

	}

	//生成图标列表视图
	private void buildPages() {
		Log.doNothing();
		scrollLayout.removeAllViews();
		// The integer division happens before Math.ceil, so countPage is rounded down, and exact
		// multiples subtract one to give the last page index. For example, 25 programs give 25/12
		// = 2 with remainder 1, so pages 0 to 2 are built. 24 programs give 2 - 1 = 1, so pages 0
		// and 1 are built. 0 programs give -1, so no page is added.
		int countPage = (int) Math.ceil(programs.size() / (columns * rows));
		if (programs.size() % (columns * rows) == 0) {
			countPage--;
		}
		// The cap means at most five grids are built, with indexes 0 to 4.
		if (countPage > 4) {
			countPage = 4;
		}
		//每一次刷新，都相当于重新创建pageAdapter
		pageAdapters.clear();

		//向ScrollLayout加入PageController来管理条目
		for (int i = 0; i <= countPage; i++) {
			gridView = new GridView(this);
			gridView.setTag(i);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
			gridView.setLayoutParams(params);
			gridView.setVerticalSpacing(18);
			gridView.setHorizontalSpacing(18);
			gridView.setNumColumns(columns);

			gridView.setOnTouchListener(this);
			gridView.setOnItemClickListener(new RcListItemClickListener(this));

			// Each adapter receives the whole program list together with its page index i.
			RcGridAdapter adapter = new RcGridAdapter(this, this, programs, i, gridView);

			pageAdapters.add(adapter);
			gridView.setAdapter(adapter);
			gridView.invalidate();
			scrollLayout.addView(gridView);
		}

		pageControl.bindScrollLayout(scrollLayout);
		pageControl.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touched view still handle the event for clicks and scrolling
		// after the gesture detector has seen it.
		gestureDetector.onTouchEvent(event);
		return false;
	}

	@Override
	protected void onLogout() {
		View urlBar = (View) findViewById(R.id.globalUrlBar);
		// The global URL bar is always hidden here, and searching goes through globalSearchLayout
		// instead.
		urlBar.setVisibility(View.GONE);

		//设置搜索框输入动作

		Boolean hasSpecialRc = ResourceManager.getInstance().hasSpecialRc();

		// With a special resource present, the search input is wired for click, focus change and
		// keys. Otherwise the search layout becomes INVISIBLE, which keeps its space in the
		// layout.
		if (hasSpecialRc) {
			globalSearchLayout.setVisibility(View.VISIBLE);
			searchActive = true;

			searchInput = (EditText) findViewById(R.id.rc_search_key);
			searchInput.setOnClickListener(new RcViewModeClickListener(this));
			searchInput.setOnFocusChangeListener(new FocusChangeListener(this));
			searchInput.setOnKeyListener(new EnterKeyListener(this));

			cancelButton.setOnClickListener(new ClearSearchClickListener(this));

		} else {
			searchActive = false;
			globalSearchLayout.setVisibility(View.INVISIBLE);
		}
	}
}
