/*
 * Shows favorite or history resources either as a list or as a paged icon grid, with an edit mode,
 * an optional global search bar and a badge counting active remote sessions. Both tabs copy from
 * ResourceManager into the shared favoriteItems list, which refreshLayoutMode renders through the
 * inherited list or through buildIconPages. onResume redraws the current tab and starts a
 * one-second refresh timer that lives only until onPause. Views are looked up in
 * showUsernameDialog during onCreate, so the mode and tab methods depend on onCreate having
 * finished.
 */
package com.garsadex.vpn.client.phone.resource;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ResourceTabActivity;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.connection.IconLoader;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.ui.BadgeDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class FavoriteActivity extends RcListBaseActivity implements View.OnTouchListener {

    /**
     * True while the favorites tab is shown and false for history; showTab keeps it current and
     * onResume reopens that tab.
     */
    boolean favoriteTab;
    /**
     * Non-null only between onResume and onPause; the null check in onResume keeps a second timer
     * from starting.
     */
    private Timer favoriteRefreshTimer;
    private GestureDetector gestureDetector;
    private ImageView programListIcon;
    private Button favoriteButton;
    private Button historyButton;
    IconLoader connectionManager;
    public boolean iconMode;
    private View normalFrame;    // Only Normal list mode Show.
    private GridView pageGrid;
    /**
     * Last session count drawn on the badge; -1 matches no real count, so the next refresh always
     * redraws.
     */
    private int lastPcState;
    private BadgeDrawable pcStatusIndicator;
    protected EditText searchInput;
    private PageControlView pageControl;
    protected LinearLayout titleLayout;
    protected ImageView searchClearIcon;
    protected ImageView iconModeToggle;
    protected Button successButton;
    protected Button editorButton;
    protected Button cancelButton;
    protected RelativeLayout globalSearchBar;
    /**
     * With columns 4 and rows 3, each icon page holds 12 items.
     */
    int columns;
    int rows;
    /**
     * One adapter per icon page, cleared and refilled whenever the pages are rebuilt.
     */
    ArrayList<BaseAdapter> pageAdapters;
    /**
     * Backing list shared by the list view and the icon pages; it is refilled in place so holders
     * of this list see the new content.
     */
    ArrayList<Map<String, Object>> favoriteItems;
    /**
     * Holds the hasSpecialRc result read in onLogout.
     */
    private boolean searchEnabled;

    public FavoriteActivity() {
        lastPcState = -1;
        pageControl = null;
        titleLayout = null;
        searchClearIcon = null;
        iconModeToggle = null;
        successButton = null;
        editorButton = null;
        cancelButton = null;
        globalSearchBar = null;
        columns = 4;
        rows = 3;
        pageAdapters = new ArrayList<BaseAdapter>();
        favoriteItems = new ArrayList<Map<String, Object>>();
        searchEnabled = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite);
        sLoading = false;
        favoriteButton = (Button) findViewById(R.id.btn_favorite);
        historyButton = (Button) findViewById(R.id.btn_history);
        programListIcon = (ImageView) findViewById(R.id.btn_program_list);
        Resources resources = getResources();
        Drawable backgroundDrawable = resources.getDrawable(R.drawable.btn_session_home);
        Drawable indicatorDrawable = resources.getDrawable(R.drawable.redpoint);
        // The badge wraps the session-home drawable and starts hidden; refreshPcStatus later sets
        // its count and visibility.
        pcStatusIndicator = new BadgeDrawable(this, backgroundDrawable, indicatorDrawable);
        pcStatusIndicator.setOffsetDp(7, 7);
        pcStatusIndicator.setBadgeVisible(false);
        // loadFavorites runs before showUsernameDialog, which looks up most views and chooses the
        // first tab.
        loadFavorites();
        showUsernameDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Icon mode is read again on every resume, defaulting to true, so a value saved by
        // toggleIconMode carries over.
        initListView(favoriteItems);
        boolean defaultIconMode = true;
        iconMode = SettingManager.getInstance().getSettingBoolean("settings.iconMode",
                defaultIconMode);
        // Refills favoriteItems and redraws, so favorites or history that changed while paused are
        // shown.
        showTab(favoriteTab);
        setTitle(null);
        if (null == favoriteRefreshTimer) {
            createUsernameDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling and clearing the timer stops badge refreshes while hidden and lets onResume
        // start a new one.
        if (null != favoriteRefreshTimer) {
            favoriteRefreshTimer.cancel();
            favoriteRefreshTimer.purge();
            favoriteRefreshTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (null != favoriteRefreshTimer) {
            favoriteRefreshTimer.cancel();
            favoriteRefreshTimer.purge();
            favoriteRefreshTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, the parent activity is cast to ResourceTabActivity and asked to restartEc
        // before normal back handling continues.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Activity activity = getParent();
            ((ResourceTabActivity) activity).restartEc();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = super.onContextItemSelected(item);
        // After a context-menu action is handled, the current tab is redrawn so the changed
        // content shows.
        if (result) {
            showTab(favoriteTab);
        }
        return result;
    }

    private void loadFavorites() {
        // Clearing first keeps repeated loads from duplicating entries.
        favoriteItems.clear();
        ResourceManager resourceManager = ResourceManager.getInstance();
        List<Map<String, Object>> favorites = resourceManager.getFavorites();
        favoriteItems.addAll(favorites);
        initListView(favoriteItems);
    }

    private void showUsernameDialog() {
        View goHome = findViewById(R.id.btn_logout);
        // Each listener receives this activity; both tab buttons share one
        // FavoriteButtonClickListener.
        goHome.setOnClickListener(new ParentTabClickListener(this));
        programListIcon.setImageDrawable(pcStatusIndicator);
        programListIcon.setOnClickListener(new OpenProgramListListener(this));
        FavoriteButtonClickListener btnListener = new FavoriteButtonClickListener(this);
        findViewById(R.id.btn_favorite).setOnClickListener(btnListener);
        findViewById(R.id.btn_history).setOnClickListener(btnListener);
        normalFrame = findViewById(R.id.frame_normal);
        groupLayout = ((LinearLayout) findViewById(R.id.icon_linearlayout));
        scrollLayout = ((ScrollLayout) findViewById(R.id.icon_mode_container));
        pageControl = ((PageControlView) findViewById(R.id.page_control));
        iconModeToggle = ((ImageView) findViewById(R.id.rc_icon_mode));
        successButton = ((Button) findViewById(R.id.rc_icon_sucess));
        editorButton = ((Button) findViewById(R.id.rc_icon_editor));
        cancelButton = ((Button) findViewById(R.id.rc_icon_cancel));
        globalSearchBar = ((RelativeLayout) findViewById(R.id.rc_gobal_search));
        titleLayout = ((LinearLayout) findViewById(R.id.favorite_title));
        searchClearIcon = ((ImageView) findViewById(R.id.rc_search_clean));
        // Touches on the icon container pass through onTouch to the gesture detector, which
        // reports to PageFlingListener.
        groupLayout.setOnTouchListener(this);
        gestureDetector = new GestureDetector(this, new PageFlingListener(this));
        // onLogout uses globalSearchBar and cancelButton, so it must run after both are looked up
        // above.
        onLogout();
        iconModeToggle.setOnClickListener(new FavoriteRefreshClickListener(this));
        successButton.setOnClickListener(new NormalModeClickListener(this));
        editorButton.setOnClickListener(new EditModeClickListener(this));
        searchClearIcon.setOnClickListener(new SearchTextClearListener(this));

        ResourceManager resManager = ResourceManager.getInstance();
        List<Map<String, Object>> favorites = resManager.getFavorites();
        List<Map<String, Object>> history = resManager.getHistory();
        // History opens first only when there are no favorites but some history; e.g. 0 favorites
        // and 3 history entries give the history tab, while 0 and 0 keep the favorites tab with
        // its empty frame.
        if (favorites.isEmpty() && !history.isEmpty()) {
            favoriteTab = false;
        } else {
            favoriteTab = true;
        }
    }

    // 1: editing, 2: normal, 3: search focused, 4: restore editing or normal, 5: search left
    void switchMode(int mode) {
        // Modes change only visibility and enabled state; no data is reloaded.
        switch (mode) {
            case 1:
                cancelButton.setVisibility(View.GONE);
                editorButton.setVisibility(View.GONE);
                iconModeToggle.setVisibility(View.GONE);
                successButton.setVisibility(View.VISIBLE);
                globalSearchBar.setVisibility(View.INVISIBLE);
                break;
            case 2:
                successButton.setVisibility(View.GONE);
                editorButton.setVisibility(View.VISIBLE);
                iconModeToggle.setVisibility(View.VISIBLE);
                // The search bar comes back only when ResourceManager has special resources,
                // matching onLogout.
                if (ResourceManager.getInstance().hasSpecialRc()) {
                    globalSearchBar.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                titleLayout.setVisibility(View.GONE);
                editorButton.setVisibility(View.GONE);
                iconModeToggle.setVisibility(View.GONE);
                // A gone groupLayout means list mode, so the list is disabled; otherwise the
                // scroll layout and its current page are disabled.
                if (groupLayout.getVisibility() == View.GONE) {
                    getListView().setEnabled(false);
                } else {
                    scrollLayout.setEnabled(false);
                    // The current-page lookup is skipped for an empty list, since buildIconPages
                    // adds no pages then.
                    if ((favoriteItems != null) && (favoriteItems.size() > 0)) {
                        View view = scrollLayout.getChildAt(scrollLayout.getCurScreen());
                        view.setEnabled(false);
                    }
                }
                cancelButton.setVisibility(View.VISIBLE);
                searchClearIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                // inFavoriteMode is inherited; true restores editing (mode 1) and false restores
                // normal (mode 2).
                if (inFavoriteMode) {
                    switchMode(1);
                } else {
                    switchMode(2);
                }
                break;
            // Undoes mode 3, re-enabling whichever view mode 3 disabled.
            case 5: {
                cancelButton.setVisibility(View.GONE);
                searchClearIcon.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
                editorButton.setVisibility(View.VISIBLE);
                iconModeToggle.setVisibility(View.VISIBLE);
                if (groupLayout.getVisibility() == View.GONE) {
                    getListView().setEnabled(true);
                } else {
                    scrollLayout.setEnabled(true);
                    if ((favoriteItems != null) && (favoriteItems.size() > 0)) {
                        View view = scrollLayout.getChildAt(scrollLayout.getCurScreen());
                        view.setEnabled(true);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    void showTab(boolean favoriteTab) {
        View noFavoriteFrame = findViewById(R.id.frame_no_favorite);
        View noRcTips = findViewById(R.id.no_rc_tips);
        ResourceManager resManager = ResourceManager.getInstance();
        // Button backgrounds mark the chosen tab; the parameter shadows the field, which is set
        // explicitly below.
        if (favoriteTab) {
            favoriteButton.setBackgroundResource(R.drawable.btn_favorite_on);
            historyButton.setBackgroundResource(R.drawable.btn_history_off);
            this.favoriteTab = true;
            noRcTips.setVisibility(View.GONE);
            // A null or empty favorites list hides every content view and shows the no-favorite
            // frame instead.
            if ((resManager.getFavorites() == null)
                    || (resManager.getFavorites().size() == 0)) {
                groupLayout.setVisibility(View.GONE);
                scrollLayout.setVisibility(View.GONE);
                normalFrame.setVisibility(View.GONE);
                noFavoriteFrame.setVisibility(View.VISIBLE);
                favoriteItems.clear();
            } else {
                normalFrame.setVisibility(View.VISIBLE);
                noFavoriteFrame.setVisibility(View.GONE);
                favoriteItems.clear();
                favoriteItems.addAll(resManager.getFavorites());
            }
            // Redraws in the current list or icon layout from the refilled favoriteItems.
            refreshLayoutMode();
        } else {
            favoriteButton.setBackgroundResource(R.drawable.btn_favorite_off);
            historyButton.setBackgroundResource(R.drawable.btn_history_on);
            this.favoriteTab = false;
            noFavoriteFrame.setVisibility(View.GONE);
            // History uses its own empty tip, no_rc_tips, rather than the no-favorite frame.
            if ((resManager.getHistory() == null)
                    || (resManager.getHistory().size() == 0)) {
                groupLayout.setVisibility(View.GONE);
                scrollLayout.setVisibility(View.GONE);
                normalFrame.setVisibility(View.GONE);
                noRcTips.setVisibility(View.VISIBLE);
                favoriteItems.clear();
            } else {
                noRcTips.setVisibility(View.GONE);
                normalFrame.setVisibility(View.VISIBLE);
                favoriteItems.clear();
                favoriteItems.addAll(resManager.getHistory());
            }
            refreshLayoutMode();
        }
    }

    private void createUsernameDialog() {
        // Resetting to -1 makes refreshPcStatus redraw now, even if the count is the same as
        // before the pause.
        lastPcState = -1;
        refreshPcStatus();
        favoriteRefreshTimer = new Timer("Program Counter Refresh Timer");
        long kDefaultPeriod = 1000;
        // The task first runs after 1000 ms and then every 1000 ms until the timer is cancelled.
        favoriteRefreshTimer.schedule(new FavoriteRefreshTimerTask(this), kDefaultPeriod, kDefaultPeriod);
    }

    final void refreshPcStatus() {
        int activeCount = RdpManager.getInstance().countActiveSessions();
        // Only a changed count touches the views; e.g. 2 sessions followed by 2 does nothing,
        // while 2 followed by 0 hides the badge and the program-list icon.
        if (activeCount != lastPcState) {
            if (0 == activeCount) {
                pcStatusIndicator.setBadgeVisible(false);
                programListIcon.setVisibility(View.INVISIBLE);
            } else {
                pcStatusIndicator.setBadgeVisible(true);
                pcStatusIndicator.setCount(activeCount);
                programListIcon.setVisibility(View.VISIBLE);
            }
            programListIcon.invalidate();
            lastPcState = activeCount;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false lets the view go on handling the event, so item clicks still work while
        // the detector watches for flings.
        return false;
    }

    /**
     * Only flips and saves the flag; the layout changes the next time refreshLayoutMode runs.
     */
    final void toggleIconMode() {
        if (iconMode) {
            iconMode = false;
            SettingManager manager = SettingManager.getInstance();
            manager.putSetting("settings.iconMode", Boolean.valueOf(iconMode));
            manager.saveSettings();
        } else {
            iconMode = true;
            SettingManager settingsManager = SettingManager.getInstance();
            settingsManager.putSetting("settings.iconMode", Boolean.valueOf(iconMode));
            settingsManager.saveSettings();
        }
    }

    private void refreshLayoutMode() {
        // Icon mode hides the list frame and shows the grid only when there are items; list mode
        // hides the grid and refreshes the inherited list.
        if (iconMode) {
            normalFrame.setVisibility(View.GONE);
            iconModeToggle.setImageResource(R.drawable.es_icon);
            if ((favoriteItems == null) || (favoriteItems.size() == 0)) {
                groupLayout.setVisibility(View.GONE);
                scrollLayout.setVisibility(View.GONE);
            } else {
                groupLayout.setVisibility(View.VISIBLE);
                scrollLayout.setVisibility(View.VISIBLE);
            }
            buildIconPages();
        } else {
            normalFrame.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            iconModeToggle.setImageResource(R.drawable.es_list);
            refreshList();
        }
    }

    final void buildIconPages() {
        Log.doNothing();
        // Old pages and dots are removed first, so an empty list leaves both containers empty.
        scrollLayout.removeAllViews();
        pageControl.removeAllViews();
        if ((favoriteItems == null) || (favoriteItems.size() == 0)) {
            return;
        }
        // index of the last page
        int pageCount = (int) Math.ceil(favoriteItems.size() / (columns * rows));
        // The quotient is already truncated as an int, so ceil leaves it unchanged; the
        // exact-multiple decrement then gives the last index, e.g. 12 items give 0 (one page), 13
        // give 1 and 25 give 2.
        if (0 == (favoriteItems.size() % (columns * rows))) {
            pageCount--;
        }
        // The last index is capped at 4, so at most five pages of 12, or 60 items, are built.
        int maxPageIndex = 4;
        if (pageCount > maxPageIndex) {
            pageCount = maxPageIndex;
        }
        pageAdapters.clear();
        for (int index = 0; index <= pageCount; index++) {
            pageGrid = new GridView(this);
            // The tag holds the page index; each adapter gets the whole list together with that
            // index.
            pageGrid.setTag(index);
            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
            pageGrid.setLayoutParams(layoutParams);
            pageGrid.setVerticalSpacing(18);
            pageGrid.setHorizontalSpacing(18);
            pageGrid.setNumColumns(columns);
            pageGrid.setOnTouchListener(this);
            pageGrid.setOnItemClickListener(new RcListItemClickListener(this));
            FavoriteGridAdapter gridAdapter = new FavoriteGridAdapter(this, this, favoriteItems,
                    index, pageGrid);
            pageAdapters.add(gridAdapter);
            pageGrid.setAdapter(gridAdapter);
            pageGrid.invalidate();
            scrollLayout.addView(pageGrid);
        }
        // If the current screen no longer exists, e.g. screen 3 with two pages left, the layout
        // goes back to the first page.
        if (scrollLayout.getCurScreen() > scrollLayout.getChildCount() - 1) {
            scrollLayout.scrollToScreen(0);
        }
        // Bound only after every page is added, because PageControlView reads the child count when
        // it binds.
        pageControl.bindScrollLayout(scrollLayout);
        pageControl.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLogout() {
        ResourceManager resManager = ResourceManager.getInstance();
        // Search is offered only when ResourceManager reports special resources; otherwise the bar
        // is INVISIBLE and still takes its space.
        searchEnabled = resManager.hasSpecialRc();
        if (searchEnabled) {
            globalSearchBar.setVisibility(View.VISIBLE);
            searchEnabled = true;
            searchInput = ((EditText) findViewById(R.id.rc_search_key));
            // The search field's click, focus and key listeners and the cancel button's listener
            // all receive this activity.
            searchInput.setOnClickListener(new FilterModeClickListener(this));
            searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
            searchInput.setOnKeyListener(new SearchKeyListener(this));
            cancelButton.setOnClickListener(new SearchCloseClickListener(this));
        } else {
            searchEnabled = false;
            globalSearchBar.setVisibility(View.INVISIBLE);
        }
    }
}
