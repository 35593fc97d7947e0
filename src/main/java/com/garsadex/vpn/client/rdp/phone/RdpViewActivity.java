/*
 * Hosts the full-screen view of one remote desktop session that is looked up by id in RdpManager,
 * which owns it, and sent through intent extras. onCreate attaches the session's connector and
 * cursor views and builds the toolbar, scroller buttons, keyboard panels and program list. Session
 * state codes reach handleSessionEvent through the handler registered in onResume and removed in
 * onPause. Orientation changes go through rotateTo, which hides the desktop, shows a progress
 * dialog and calls session.onAppExit. closeSession and switchSession move the same views and input
 * helpers onto another session.
 */
package com.garsadex.vpn.client.rdp.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.SvpnActivity;
import com.garsadex.vpn.client.phone.easyfile.EIMPreviewActivity;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.rdp.session.RdpInputWatcher;
import com.garsadex.vpn.client.rdp.session.RdpSession;
import com.garsadex.vpn.client.service.easyfile.EasyFileUtils;
import com.garsadex.vpn.client.service.easyfile.TransferFM;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.CursorRegion;
import com.garsadex.vpn.rdp.proto.RdpProgram;
import com.garsadex.vpn.rdp.util.DensityUtil;
import com.garsadex.vpn.rdp.util.view.LightImageView;
import com.garsadex.vpn.rdp.util.view.RdpRootLayout;
import com.garsadex.vpn.rdp.util.view.RdpViewCallback;

/**
 * Implements RdpViewCallback so the RdpRootLayout built in onCreate can report size changes and
 * detachment back to this activity.
 */
@SuppressWarnings("deprecation")
public class RdpViewActivity extends SvpnActivity implements RdpViewCallback {

    // accessors used by the helper classes of this package
    static void handleSessionEvent(RdpViewActivity activity, int state) {
        activity.handleSessionEvent(state);
    }

    static void showErrorDialog(RdpViewActivity activity, int titleId, int messageId) {
        activity.showErrorDialog(titleId, messageId);
    }

    static void showProgress(RdpViewActivity activity, Context context, String message) {
        activity.showProgress(context, message);
    }

    static void switchOrientation(RdpViewActivity activity, boolean action) {
        activity.switchOrientation(action);
    }

    static void showOpenDocumentResult(RdpViewActivity activity, int request, int result) {
        activity.showOpenDocumentResult(request, result);
    }

    static void scheduleRefresh(RdpViewActivity activity, int retry, boolean force) {
        activity.scheduleRefresh(retry, force);
    }

    /**
     * Re-applies the orientation the device currently reports, but only when the session follows
     * the sensor, is not already switching, and has the 0x10000000 status bit that
     * handleSessionEvent routes to showConnected.
     */
    final void refreshVisibleFlag() {
        if (session.isSensorEnabled() && !session.isSwitching()
                && (session.getConnStatus() & 0x10000000) != 0) {
            Configuration config = getResources().getConfiguration();
            rotateTo(config.orientation);
        }
    }

    /**
     * Builds the layout in a fixed order: initFrameLayout must run before initEditText, which
     * looks up its EditText inside frameLayout, and initToolBar must run before anything that
     * reads the bar height.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // needRestartEc is inherited; when set, no view or session is built, and onResume, onPause
        // and onDestroy check the same flag before touching these fields.
        if (needRestartEc) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new RdpRootLayout(this, this);
        setContentView(rootLayout);

        Bundle bundle = getIntent().getExtras();
        long sessionID = bundle.getLong("sessionID");

        // The session lives in RdpManager and outlives this activity; an id with no registered
        // session ends the activity at once.
        session = RdpManager.getInstance().getSessionById(sessionID);
        if (session == null) {
            Log.logError("RdpViewActivity", "the sessions do not contains the session, session id is " + sessionID);
            finish();
            return;
        }
        this.sessionId = sessionID;
        handler = new MessageHandler(this);
        // Applies the requested orientation (sensor, landscape or portrait) before any view is
        // laid out.
        unregisterBroadcasts();
        initFrameLayout();
        initToolBar();
        initPanels();
        initEditText();
        initSlidePanels();
        initKeyboardPanel();
        initProgramList();

        // On the first visit the help page is shown, and unbindTimeQueryService only adds it while
        // the connection bit is set; on later visits with sensor rotation enabled,
        // RdpActivityRunnable is posted so it runs after the root layout is attached.
        firstVisit = checkFirstVisit();

        if (firstVisit) {
            this.unbindTimeQueryService();
        } else {
            if (session.isSensorEnabled()) {
                rootLayout.post(new RdpActivityRunnable(this));
            }
        }

    }

    /**
     * Re-applies the requested orientation on each start, because another activity may have
     * changed it while this one was stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (session == null) {
            return;
        }
        unregisterBroadcasts();
    }

    /**
     * Chooses the requested orientation: full sensor when the session allows it, otherwise fixed
     * to the session's landscape or portrait flag.
     */
    private void unregisterBroadcasts() {
        int screenOrient = session.isLandscape() ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT;

        if (session.isSensorEnabled()) {
            // set current orientation sensor
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            if (screenOrient == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

    /**
     * The connector view may still sit in a frame left by an earlier activity instance, since the
     * session outlives the activity; Android throws if a view with a parent is added again, so
     * that parent is emptied first.
     */
    private void initFrameLayout() {
        // init rdp relative layout
        LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        frameLayout = (FrameLayout) inflate.inflate(R.layout.rdp_frame_layout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        rootLayout.addView(frameLayout, params);

        // init light view
        lightView = (LightImageView) frameLayout.findViewById(R.id.LightView);
        disconnectImage = (ImageView) frameLayout.findViewById(R.id.DisconnectImageView);
        // init rdp layout
        rdpViewFrame = (FrameLayout) frameLayout.findViewById(R.id.RdpViewFrameLayout);
        if (session.getConnector().getParent() != null) {
            FrameLayout parent = (FrameLayout) session.getConnector().getParent();
            parent.removeAllViews();
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        rdpViewFrame.addView(session.getConnector(), lp);

        emptyLayout = (FrameLayout) frameLayout.findViewById(R.id.RdpViewEmptyLayout);
        // The cursor view goes into the separate emptyLayout and is brought to the front so it
        // draws above the desktop; it can be null, in which case nothing is added.
        View cursorView = session.getCursorView();
        if (cursorView != null) {
            emptyLayout.addView(cursorView);
            cursorView.bringToFront();
        }
    }

    /**
     * Docks the toolbar at the bottom and checks the button that matches the connector's cursor
     * mode (1 or 2); mode 0 leaves both unchecked.
     */
    private void initToolBar() {
        toolBar = new RdpViewWinToolBar(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(toolBar.getView(), params);
        int mode = session.getConnector().getCursorMode();
        if (mode == 1) {
            toolBar.setToolState(R.id.Cursor1Button, true);
        } else if (mode == 2) {
            toolBar.setToolState(R.id.Cursor2Button, true);
        }
    }

    /**
     * Two RdpScroller instances over the same connector, told apart by the last argument;
     * showFloatingButtons later places leftButton at the right centre and rightButton above the
     * toolbar.
     */
    private void initPanels() {
        leftButton = new RdpScroller(this, session.getConnector(), 1);
        rightButton = new RdpScroller(this, session.getConnector(), 0);
    }

    private void initKeyboardPanel() {
        keyboardPanel = new KeyboardToolBar(this, session.getConnector());
    }

    private void initSlidePanels() {
        leftSlidePanel = new FnKeyboard(this, session.getConnector());
        rightSlidePanel = new ComboKeyboard(this, session.getConnector(), false);
    }

    private void initProgramList() {
        programList = new ProgramListLayout(this);
    }

    /**
     * One RdpInputWatcher serves both as text watcher and key listener, so typed text and raw key
     * events go to the connector through the same object.
     */
    private void initEditText() {
        inputEdit = (EditText) frameLayout.findViewById(R.id.EditText);
        keyListener = new RdpInputWatcher(this, session.getConnector());
        inputEdit.addTextChangedListener(keyListener);
        inputEdit.setOnKeyListener(keyListener);
        // ORs fixed flag bits into whatever IME options the layout already set, so none of those
        // are dropped.
        int imeOptions = inputEdit.getImeOptions() | 0x82000000;
        inputEdit.setImeOptions(imeOptions);
    }

    /**
     * The stored time defaults to now, so a missing key makes the two times equal and counts as a
     * first visit; the time is written only then. Example: no key at time 1000 gives 1000 >= 1000,
     * stores 1000 and returns true; a later call at 5000 reads 1000 and returns false.
     */
    private boolean checkFirstVisit() {
        long currentTime = System.currentTimeMillis();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long visitTime = prefs.getLong("visit_rc_time_key", currentTime);
        if (visitTime >= currentTime) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("visit_rc_time_key", currentTime);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Transfers are paused here and resumed in onPause only when the shared "check_remote" value
     * is 1, which is also its default.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (EasyFileUtils.getSharedInt(this, "check_remote", 1) == 1) {
            TransferFM.getInstance().pauseAllTask();
        }
        if (needRestartEc) {
            return;
        }

        if (session == null) {
            return;
        }

        // Checks that the session is still registered by its startTime; if RdpManager dropped it
        // while the activity was in the background, the activity closes instead of drawing a stale
        // connector.
        if (RdpManager.getInstance().getSessionById(session.startTime) == null) {
            // the session is no longer registered
            finish();
            return;
        }

        // The handler is registered under key 1 on each resume and removed in onPause, so session
        // events only reach handleSessionEvent while the activity is in the foreground.
        session.registerHandler(1, handler);
        toolBar.refreshPnText();

        setSessionActive(session, true);
        // On API levels 9 and 10 the opposite orientation is requested and then the session's own,
        // one right after the other.
        if (Build.VERSION.SDK_INT == 9 || Build.VERSION.SDK_INT == 10) {
            if (session.isLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }

    }

    /**
     * Mirrors onResume: resumes transfers, drops the handler and any queued messages, collapses
     * the keyboard UI and saves the landscape flag.
     */
    @Override
    public void onPause() {

        super.onPause();

        if (EasyFileUtils.getSharedInt(this, "check_remote", 1) == 1) {
            TransferFM.getInstance().resumeLastAllTask();
        }
        if (needRestartEc) {
            return;
        }

        if (session == null) {
            return;
        }

        session.unregisterHandler(1, handler);
        // Clears pending messages too, such as the delayed what=15 refreshes from scheduleRefresh,
        // so none run while paused.
        handler.removeCallbacksAndMessages(null);

        setSessionActive(session, false);

        registerVpnWrapper();

        // Saves the session's orientation under "rdp_session_landscape" with a synchronous commit.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("rdp_session_landscape", session.isLandscape());
        ed.commit();

        dismissDisconnectDialog();
    }

    /**
     * Dialogs and the reconnect timer are torn down before the views are released; the connector
     * is hidden and detached from every frame so a later activity instance can attach it again.
     */
    @Override
    public void onDestroy() {
        if (needRestartEc) {
            super.onDestroy();
            return;
        }

        if (session == null) {
            super.onDestroy();
            return;
        }

        cancelReconnect();
        dismissProgress();
        dismissErrorDialog();
        dismissOrientationDialog();
        session.getConnector().setVisibility(View.INVISIBLE);
        if (rdpViewFrame != null) {
            rdpViewFrame.removeAllViews();
        }
        if (emptyLayout != null) {
            emptyLayout.removeAllViews();
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        super.onDestroy();
    }

    /**
     * Target of the camera capture made in startCamera; onActivityResult for request 5 reads this
     * field because the result intent is not used for that request.
     */
    private Uri cameraImageUri;
    Handler handler = null;
    RdpSession session = null;
    /**
     * Copy of the launch session id, passed on to EIMPreviewActivity; switchSession does not
     * change it.
     */
    private long sessionId = 0;
    /**
     * Task id saved by startCamera or startAlbum after launching the picker, used to forward or
     * cancel that task when the result comes back.
     */
    private int taskId = 0;
    /**
     * Non-null only while a reconnect is scheduled; startReconnect refuses to schedule a second
     * one and cancelReconnect clears it.
     */
    ReconnectionTimer reconnectTask = null;
    RelativeLayout rootLayout = null;
    private FrameLayout frameLayout = null;
    private FrameLayout rdpViewFrame = null;
    private FrameLayout emptyLayout = null;
    private EditText inputEdit = null;
    private RdpInputWatcher keyListener = null;
    LightImageView lightView = null;
    private ImageView disconnectImage = null;
    private RdpHelpPage helpPage = null;

    private KeyboardToolBar keyboardPanel = null;
    RdpViewWinToolBar toolBar = null;
    private RdpScroller leftButton = null;
    RdpScroller rightButton = null;
    private FnKeyboard leftSlidePanel = null;
    private ComboKeyboard rightSlidePanel = null;
    ProgramListLayout programList = null;
    private ProgressDialog sessionProgressDialog = null;
    AlertDialog disconnectDialog = null;

    AlertDialog errorDialog = null;
    private AlertDialog orientationDialog = null;
    private AlertDialog menuDialog = null;
    /**
     * True until the help page opened on the first visit is closed; while true, the back key does
     * not close the help page.
     */
    private boolean firstVisit = false;

    /**
     * Request codes 5 (camera) and 6 (album) with RESULT_OK open EIMPreviewActivity with the image
     * URI and the matching start_type. Any other result cancels the saved task on the eim channel
     * when the connection bit is set, and otherwise only shows a disconnect toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent = new Intent();
        intent.setClass(this, EIMPreviewActivity.class);
        intent.putExtra("sessionID", sessionId);
        intent.putExtra("TASK_ID", taskId);
        if (resultCode == RESULT_OK && requestCode == 5) {
            intent.setData(cameraImageUri);
            intent.putExtra("start_type", 5);
            startActivity(intent);
        } else if (resultCode == RESULT_OK && requestCode == 6) {
            intent.setData(data.getData());
            intent.putExtra("start_type", 6);
            startActivity(intent);
        } else {
            if(session != null && (session.getConnStatus() & 0x10000000) != 0)
            {
                session.getConnector().getRdpConn().eimVChannel.cancelTask(taskId);
            }else{
                Toast.makeText(RdpViewActivity.this, R.string.disconnect, Toast.LENGTH_SHORT).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes, in order of priority: an open Fn or combo keyboard, then the program list, then
     * the help page (except on the first visit); only when none of these is shown does the
     * activity handle back itself.
     */
    @Override
    public void onBackPressed() {
        if (keyboardPanel.isComboActive() || keyboardPanel.isFnActive()) {
            keyboardPanel.resetCombo();
            keyboardPanel.resetFn();

            rootLayout.removeView(rightSlidePanel.getView());
            rootLayout.removeView(leftSlidePanel.getView());
            toolBar.getView().setVisibility(View.VISIBLE);
            // The toolbar becomes visible again, so the scroller is moved back above it and the
            // desktop scroll offset is reset to zero.
            setScrollerBottomMargin(true, toolBar.getBarHeight(), false);
            updateVisibleArea(0, true);
        } else if (programList.getRootView().getParent() != null) {
            bindTimeQueryService();
        } else if (helpPage != null && helpPage.getRootView().getParent() != null) {
            if (!firstVisit) {
                registerTimeQueryReceiver();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Refuses while a disconnect or error dialog, the help page or the program list is on screen,
     * and when the session already has the requested orientation. Otherwise it collapses input
     * panels, switches to cursor mode 0, clears the cursor and scroller buttons, hides the desktop
     * behind a progress dialog and calls session.onAppExit.
     */
    private void rotateTo(int newOrientation) {
        if ((disconnectDialog != null && disconnectDialog.isShowing()) || (errorDialog != null && errorDialog.isShowing())
                || isHelpPageShown() || isProgramListShown()) {
            return;
        }
        boolean landscape = newOrientation == Configuration.ORIENTATION_LANDSCAPE;
        if (session.isLandscape() == landscape) {
            return;
        }

        dismissMenuDialog();
        registerVpnWrapper();
        setCursorMode2(0);
        toolBar.setToolState(R.id.Cursor1Button, false);
        toolBar.setToolState(R.id.Cursor2Button, false);
        toolBar.setToolState(R.id.ScrollerButton, false);

        showFloatingButtons(false);
        session.getConnector().setVisibility(View.INVISIBLE);

        showProgress(this, getString(R.string.rdp_switching));
        session.onAppExit();
    }

    /**
     * A hard keyboard becoming available refocuses and clears the input field; rotation is only
     * followed when the session is not switching, follows the sensor and has the connection bit
     * set.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Log.logInfo("rdp", "onConfigurationChanged, orientation:" + config.orientation);

        if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            refreshScroller();
        }

        if (session.isSwitching()) {
            return;
        }

        if (!session.isSensorEnabled()) {
            return;
        }

        if ((session.getConnStatus() & 0x10000000) != 0) {
            rotateTo(config.orientation);
        }
    }

    /**
     * Every managed dialog id is served by the program list's pending request, whatever the id is.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return programList.getProgramListView().getPendingRequest().createDialog();

    }

    /**
     * A height different from the visible height, unless the display height equals the old width,
     * is handled by shifting the desktop by the hidden part plus the toolbar height. Otherwise,
     * with no Fn or combo keyboard open, the keyboard panel is dropped and the normal toolbar
     * layout returns.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.logDebug("test", "rdpview change w:" + w + ", h:" + h + ", oldw:" + oldw + ", oldh:" + oldh);
        int rdpHeight = getVisibleHeight();
        Display dis = getWindowManager().getDefaultDisplay();
        // Example: visible height 1740, new h 1000 and toolbar 150 give a shift of 1740 - 1000 +
        // 150 = 890 pixels.
        if (h != rdpHeight && dis.getHeight() != oldw) {
            int toolBarHeight = toolBar.getView().getHeight();
            Log.logDebug("test", "rdpview change h:" + h + ", rdpHeidht:" + rdpHeight + ", toolBarHeight:"
                    + toolBarHeight);
            updateVisibleArea(rdpHeight - h + toolBarHeight, false);
        } else if (!keyboardPanel.isComboActive() && !keyboardPanel.isFnActive()) {
            keyboardPanel.releaseModifiers();
            keyboardPanel.detach();
            toolBar.getView().setVisibility(View.VISIBLE);
            // Three retries are passed, so scheduleRefresh queues a redraw message with arg1 2.
            scheduleRefresh(3, false);
            setScrollerBottomMargin(true, toolBar.getBarHeight(), false);
            updateVisibleArea(0, false);
        }

    }

    /**
     * Invalidates the connector now and queues a what=15 message carrying the session and retry-1
     * after 100 ms. A positive unforced retry replaces any queued one; a negative retry, or a
     * forced call while one is queued, stops after the invalidate. Example: retry 0, not forced,
     * still queues one message with arg1 -1.
     */
    private void scheduleRefresh(int retry, boolean force) {
        // redraw the session view
        registerOomBroadcasts().getConnector().postInvalidate();
        if (retry > 0 && !force) {
            handler.removeMessages(15);
        } else if (retry < 0 || force && handler.hasMessages(15)) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 15;
        msg.obj = session;
        msg.arg1 = retry - 1;
        handler.sendMessageDelayed(msg, 100);
    }

    /**
     * Called by RdpRootLayout when it leaves the window; the session is marked inactive and the
     * frame is emptied so the connector has no parent left.
     */
    @Override
    public void onViewDetached() {
        setSessionActive(session, false);
        frameLayout.removeAllViews();
    }

    /**
     * Toggles cursor mode 1 from the state of its toolbar button and shows a toast naming the new
     * state.
     */
    public void checkTwfidLogout() {
        if (toolBar.isButtonChecked(R.id.Cursor1Button)) {
            setCursorMode2(0);
            toolBar.setToolState(R.id.Cursor1Button, false);
            toolBar.showToast(this, R.string.wt_closed_cursor_mode);
        } else {
            setCursorMode2(1);
            toolBar.setToolState(R.id.Cursor1Button, true);
            toolBar.showToast(this, R.string.wt_started_cursor_mode);
        }
    }

    /**
     * Swaps the toolbar for the left slide panel, which takes the keyboard panel into its
     * container, and slides it up. Example: 200 dp at density 3 is 600 px, so the panel starts 600
     * px lower and reaches its place in 200 ms.
     */
    public void restartEc() {
        hideSoftKeyboard();
        setScrollerBottomMargin(false, toolBar.getBarHeight(), false);
        toolBar.getView().setVisibility(View.GONE);
        rootLayout.removeView(rightSlidePanel.getView());
        rootLayout.removeView(leftSlidePanel.getView());
        keyboardPanel.detach();
        // The keyboard panel is detached just above because a view can only have one parent.
        leftSlidePanel.addToContainer(keyboardPanel.getView());

        int panelHeight = DensityUtil.dpToPx(this, 200);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, panelHeight);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(leftSlidePanel.getView(), param);

        Animation toFrontAnimation = new TranslateAnimation(0, 0, panelHeight, 0);
        toFrontAnimation.setDuration(200);
        toFrontAnimation.setAnimationListener(new LeftPanelAnimationListener(this, panelHeight));
        leftSlidePanel.getView().startAnimation(toFrontAnimation);
    }

    /**
     * Same steps as restartEc, but with the right slide panel and its own animation listener.
     */
    public void clearLogoutState() {
        hideSoftKeyboard();
        setScrollerBottomMargin(false, toolBar.getBarHeight(), false);
        toolBar.getView().setVisibility(View.GONE);
        rootLayout.removeView(rightSlidePanel.getView());
        rootLayout.removeView(leftSlidePanel.getView());
        keyboardPanel.detach();
        rightSlidePanel.addToContainer(keyboardPanel.getView());

        int panelHeight = DensityUtil.dpToPx(this, 200);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, panelHeight);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(rightSlidePanel.getView(), param);

        Animation toFrontAnimation = new TranslateAnimation(0, 0, panelHeight, 0);
        toFrontAnimation.setDuration(200);
        toFrontAnimation.setAnimationListener(new RightPanelAnimationListener(this, panelHeight));
        rightSlidePanel.getView().startAnimation(toFrontAnimation);
    }

    /**
     * Toggles the soft input before forcing it on, so the keyboard appears even if the system
     * considers it shown already.
     */
    private void showSoftKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
        manager.showSoftInput(rootLayout, InputMethodManager.SHOW_FORCED);
    }

    private void hideSoftKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(rootLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Removes both slide panels, docks the keyboard panel at the bottom in place of the toolbar
     * and forces the soft keyboard open; the scroller is hidden because the toolbar it sits on is
     * gone.
     */
    private void showKeyboardPanel() {
        setScrollerBottomMargin(false, toolBar.getBarHeight(), false);
        toolBar.getView().setVisibility(View.GONE);
        rootLayout.removeView(leftSlidePanel.getView());
        rootLayout.removeView(rightSlidePanel.getView());
        keyboardPanel.detach();
        keyboardPanel.resetHotText();
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(keyboardPanel.getView(), param);
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        manager.showSoftInput(rootLayout, InputMethodManager.SHOW_IMPLICIT);

        refreshScroller();
    }

    /**
     * Focusing the input field gives the IME a target, and clearing it drops any leftover text so
     * it is not sent to the connector again.
     */
    public void refreshScroller() {
        inputEdit.requestFocus();
        keyListener.clearEditText();
    }

    /**
     * Puts the keyboard panel back at the bottom and opens the soft keyboard, but leaves the
     * toolbar and scroller as they are.
     */
    public void showSessionView() {
        rootLayout.removeView(leftSlidePanel.getView());
        rootLayout.removeView(rightSlidePanel.getView());
        keyboardPanel.detach();
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(keyboardPanel.getView(), param);
        showSoftKeyboard();
    }

    /**
     * Showing follows the same steps as showKeyboardPanel but opens the keyboard through
     * showSoftKeyboard; hiding only closes the soft keyboard and leaves the panel where it is.
     */
    public void setKeyboardVisible(boolean visible) {
        if (visible) {
            setScrollerBottomMargin(false, toolBar.getBarHeight(), false);
            toolBar.getView().setVisibility(View.GONE);
            rootLayout.removeView(leftSlidePanel.getView());
            rootLayout.removeView(rightSlidePanel.getView());
            keyboardPanel.detach();
            keyboardPanel.resetHotText();
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rootLayout.addView(keyboardPanel.getView(), param);
            showSoftKeyboard();

            refreshScroller();
        } else {
            hideSoftKeyboard();
        }
    }

    /**
     * Acts as a toggle: with an Fn or combo keyboard open it closes them and restores the toolbar,
     * otherwise it opens the keyboard panel.
     */
    public void goOffline() {
        if (keyboardPanel.isComboActive() || keyboardPanel.isFnActive()) {
            keyboardPanel.resetFn();
            keyboardPanel.resetCombo();

            rootLayout.removeView(leftSlidePanel.getView());
            rootLayout.removeView(rightSlidePanel.getView());
            toolBar.getView().setVisibility(View.VISIBLE);
            setScrollerBottomMargin(true, toolBar.getBarHeight(), false);
        } else {
            showKeyboardPanel();
        }
    }

    /**
     * Returns all input UI to the plain toolbar state. The open-state flag is read before
     * resetCombo and resetFn clear it, and it is passed on as the cursor refresh flag when the
     * scroll offset is reset.
     */
    public void registerVpnWrapper() {
        boolean refresh = keyboardPanel.isComboActive() || keyboardPanel.isFnActive();
        keyboardPanel.resetCombo();
        keyboardPanel.resetFn();
        keyboardPanel.releaseModifiers();
        keyboardPanel.detach();
        toolBar.getView().setVisibility(View.VISIBLE);
        setScrollerBottomMargin(true, toolBar.getBarHeight(), false);

        rootLayout.removeView(leftSlidePanel.getView());
        rootLayout.removeView(rightSlidePanel.getView());

        hideSoftKeyboard();
        updateVisibleArea(0, refresh);
    }

    /**
     * The cursor view is removed before the mode changes because getCursorView may return a
     * different view for the new mode. When leaving mode 0, the protocol cursor is placed again
     * for the current orientation before the new view is added.
     */
    public void setCursorMode2(int mode) {
        View cursorView = session.getCursorView();
        if (cursorView != null) {
            emptyLayout.removeView(cursorView);
        }
        int oldMode = session.getConnector().getCursorMode();

        session.getConnector().setCursorMode(mode);

        cursorView = session.getCursorView();
        if (cursorView != null) {
            if (cursorView.getParent() != null) {
                FrameLayout parent = (FrameLayout) cursorView.getParent();
                parent.removeView(cursorView);
            }
            if (oldMode == 0) {
                CursorRegion cursor = session.getConnector().getRdpConn().cursor;
                if (cursor != null) {
                    cursor.resetCursor(session.isLandscape());
                }
            }
            emptyLayout.addView(cursorView);
        }
    }

    /**
     * leftButton is pinned to the right edge at the vertical centre with a 4 dp margin;
     * rightButton sits at the bottom centre, 4 dp above the toolbar.
     */
    public void showFloatingButtons(boolean show) {
        if (show) {
            // never add twice
            showFloatingButtons(false);
            RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            left.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            left.addRule(RelativeLayout.CENTER_IN_PARENT);
            left.rightMargin = DensityUtil.dpToPx(this, 4);
            rootLayout.addView(leftButton, left);

            RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            right.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            right.addRule(RelativeLayout.CENTER_IN_PARENT);
            right.bottomMargin = toolBar.getBarHeight() + DensityUtil.dpToPx(this, 4);
            rootLayout.addView(rightButton, right);

            // For rcType 1, or a display mode below 4, rightButton stays added but invisible.
            if (session.getOptions().rcType == 1
                    || RdpManager.getInstance().getDisplayMode() < 4) {
                rightButton.setVisibility(View.INVISIBLE);
            }
        } else {
            rootLayout.removeView(leftButton);
            rootLayout.removeView(rightButton);
        }
    }

    /**
     * Only the visible case recomputes the bottom margin from the toolbar height; hiding keeps the
     * old layout.
     */
    private void setScrollerVisible(boolean visible) {
        if (visible) {
            RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) rightButton
                    .getLayoutParams();
            params.bottomMargin = toolBar.getBarHeight() + DensityUtil.dpToPx(this, 4);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * No-op when rightButton is not attached, for rcType 1 or for a display mode below 4. The
     * target margin is bottomMargin plus 4 dp; with no animation, or when already there,
     * visibility and margin are set at once.
     */
    public void setScrollerBottomMargin(boolean visible, int bottomMargin, boolean animation) {
        if (rightButton.getParent() == null || session.getOptions().rcType == 1
                || RdpManager.getInstance().getDisplayMode() < 4) {
            return;
        }
        int margin = bottomMargin + DensityUtil.dpToPx(this, 4);

        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) rightButton.getLayoutParams();
        if (!animation || params.bottomMargin == margin) {
            if (visible) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.INVISIBLE);
            }

            if (params.bottomMargin != margin) {
                params.bottomMargin = margin;
            }
            return;
        }
        // Moves the button by the margin difference over 300 ms. Example: an old margin of 162 and
        // a target of 12 translate it 150 px down; RdpBottomAnimationListener receives the target
        // margin and the visibility.
        Animation animationL = new TranslateAnimation(0, 0, 0, (params.bottomMargin - margin));
        animationL.setDuration(300);
        animationL.setAnimationListener(new RdpBottomAnimationListener(this, margin, visible));
        if (visible) {
            rightButton.setVisibility(View.VISIBLE);
        }
        rightButton.startAnimation(animationL);
    }

    /**
     * Removes the program list first so the following addView never meets a view that still has a
     * parent, reloads the programs, then slides the list in from the left edge across the full
     * display width.
     */
    public void unregisterVpnWrapper() {
        int wholeWidth = getWindowManager().getDefaultDisplay().getWidth();

        rootLayout.removeView(programList.getRootView());

        programList.getProgramListView().register();
        programList.getProgramListView().loadPrograms(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        rootLayout.addView(programList.getRootView(), params);

        Animation animation = new TranslateAnimation(-wholeWidth, 0, 0, 0);
        animation.setDuration(200);
        programList.getRootView().startAnimation(animation);

        toolBar.refreshPnText();
    }

    /**
     * Slides the program list out to the left over 200 ms after unregistering it;
     * RdpAppsAnimationListener is handed the activity for the end of that animation.
     */
    public void bindTimeQueryService() {
        int wholeWidth = getWindowManager().getDefaultDisplay().getWidth();
        programList.getProgramListView().unregister();
        toolBar.refreshPnText();

        Animation animation = new TranslateAnimation(0, -wholeWidth, 0, 0);
        animation.setDuration(200);
        programList.getRootView().startAnimation(animation);
        animation.setAnimationListener(new RdpAppsAnimationListener(this));
    }

    /**
     * Shows the help page only while the connection bit is set: it forces landscape, hides and
     * disables the toolbar, and creates the page once. The parent check keeps the page from being
     * added twice.
     */
    public void unbindTimeQueryService() {
        if ((session.getConnStatus() & 0x10000000) != 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            toolBar.setVisibility(View.INVISIBLE);
            toolBar.getView().setEnabled(false);

            if (helpPage == null) {
                helpPage = new RdpHelpPage(this);
            }

            if (helpPage.getRootView().getParent() == null) {
                helpPage.selectFirstDot();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                rootLayout.addView(helpPage.getRootView(), params);
            }
        }
    }

    /**
     * Closes the help page, clears firstVisit, restores the toolbar, re-applies the session
     * orientation and asks the session to broadcast its status again.
     */
    public void registerTimeQueryReceiver() {
        firstVisit = false;
        if (helpPage != null) {
            rootLayout.removeView(helpPage.getRootView());
            helpPage.selectFirstDot();
        }
        helpPage = null;

        toolBar.setVisibility(View.VISIBLE);
        toolBar.getView().setEnabled(true);
        unregisterBroadcasts();
        toolBar.refreshPnText();
        session.broadcastStatus();
    }

    public RdpSession registerOomBroadcasts() {
        return session;
    }

    public RdpViewWinToolBar unregisterOomBroadcasts() {
        return toolBar;
    }

    public KeyboardToolBar registerNetWorkBroadcasts() {
        return keyboardPanel;
    }

    /**
     * y is the distance from the cursor, or from the last click when cursor mode is 0, to the
     * bottom of the visible area. When that is less than height, the extra offset lifts the point
     * 40 dp above the covered part, capped at the visible height.
     */
    final void updateVisibleArea(int height, boolean refreshCursor) {
        Log.logInfo("rdp", "updateRdpVisibleArea, keyboardHeight:" + height + " needPostCursor:" + refreshCursor);
        int y = 0;
        if (session.getConnector().getCursorMode() != 0 && session.getConnector().getRdpConn().cursor != null) {
            y = getVisibleHeight() - session.getConnector().getRdpConn().cursor.cursorY;
        } else {
            y = getVisibleHeight() - (int) (session.getConnector().getClickY());
        }
        int offset = 0;
        if (y < height) {
            // Example: visible height 1740, click at 1500 gives y = 240; with height 800 and 40 dp
            // = 120 px, offset = min(1740, 920) - 240 = 680.
            offset = Math.min(getVisibleHeight(), height + DensityUtil.dpToPx(this, 40)) - y;
        }
        session.getConnector().scrollBy(0, height, offset, refreshCursor);
    }

    /**
     * Any state without the 0x10000000 bit first closes the orientation dialog; the switch then
     * branches on the top four bits and, inside a group, on the exact code.
     */
    private void handleSessionEvent(int state) {
        if ((state & 0x10000000) == 0) {
            dismissOrientationDialog();
        }
        // the high four bits carry the connection status
        switch (state & 0xf0000000) {
        case 0x10000000:
            if (!session.isSwitching()) {
                showConnected();
                // Any state in this group shares the 0x10000000 bit with 0x10000002, so
                // refreshVisibleFlag runs whenever the session is not switching.
                if ((state & 0x10000002) != 0) {
                    refreshVisibleFlag();
                }
            }
            break;
        case 0x20000000:
            // 0x20000002 is ignored, 0x20000001 starts a reconnect of type 1, and any other code
            // in this group only shows the disconnect image unless the session is switching.
            switch (state) {
            case 0x20000002:
                break;
            case 0x20000001:
                startReconnect(1);
                break;
            default:
                if (!session.isSwitching()) {
                    disconnectImage.setVisibility(View.VISIBLE);
                }
                break;
            }
            break;
        case 0x40000000:
            // Every code in the 0x40000000 group shows the disconnect image before its own
            // handler; codes not listed here get only the image.
            disconnectImage.setVisibility(View.VISIBLE);
            switch (state) {
            case 0x40000001:
                showDisconnected();
                break;
            case 0x40000002:
                showOrientFailure();
                break;
            case 0x40000003:
                showConnectError();
                break;
            case 0x40000004:
                showConfigError();
                break;
            case 0x40000005:
                showDisconnected();
                break;
            case 0x40000000:
                showConnectFailure();
                break;
            }
            break;
        }
    }

    /**
     * Stops any reconnect, closes the progress dialog and shows the desktop in place of the
     * disconnect image.
     */
    private void showConnected() {
        cancelReconnect();
        dismissProgress();
        session.getConnector().setVisibility(View.VISIBLE);
        disconnectImage.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Types 1 and 4, or a session with retain time, get the disconnect dialog that offers a
     * reconnect; all other types get the RDP failure dialog.
     */
    private void showConnectFailure() {
        setKeyboardVisible(false);
        dismissProgress();
        int type = session.getOptions().rcType;
        if (type == 1 || type == 4 || session.hasRetainTime()) {
            showDisconnectDialog(this);
        } else if (type == 4) {
            showErrorDialog(R.string.vdi_connect_fail_title, R.string.vdi_connect_fail_msg);
        }else{
        	showErrorDialog(R.string.rdp_connect_fail_title, R.string.rdp_connect_fail_msg);
        }
    }

    /**
     * Skipped while an error dialog is showing, so the user can read it first; otherwise the
     * session is closed and the activity ends through unregisterTimeQueryReceiver.
     */
    private void showDisconnected() {
        if (errorDialog == null || !errorDialog.isShowing()) {
            disconnectImage.setVisibility(View.VISIBLE);
            unregisterTimeQueryReceiver();
        }
    }

    private void showOrientFailure() {
        dismissProgress();
        showErrorDialog(R.string.rdp_switch_orient_fail_title, R.string.rdp_switch_orient_fail_title);
    }

    /**
     * rcType 4 uses the VDI texts and every other type the RDP texts; both cancel a pending
     * reconnect first.
     */
    private void showConnectError() {
        cancelReconnect();
        dismissProgress();
        disconnectImage.setVisibility(View.VISIBLE);
        if (session.getOptions().rcType == 4) {
            showErrorDialog(R.string.vdi_connect_fail_title, R.string.vdi_connect_fail_msg);
        } else {
            showErrorDialog(R.string.rdp_connect_fail_title, R.string.rdp_connect_fail_msg);
        }
    }

    private void showConfigError() {
        cancelReconnect();
        dismissProgress();
        disconnectImage.setVisibility(View.VISIBLE);
        if (session.getOptions().rcType == 4) {
            showErrorDialog(R.string.vdi_config_init_fail_title, R.string.vdi_connect_fail_msg);
        } else {
            showErrorDialog(R.string.rdp_config_init_fail_title, R.string.rdp_connect_fail_msg);
        }
    }

    /**
     * Only one reconnect at a time, and none while the connection bit is set. Types 1 and 2 show
     * their own progress text; other types schedule silently.
     */
    final void startReconnect(int type) {
        if (reconnectTask != null || (session.getConnStatus() & 0x10000000) != 0) {
            return;
        }
        dismissMenuDialog();
        setKeyboardVisible(false);
        reconnectTask = new ReconnectionTimer(this);
        reconnectTask.scheduleReconnect(type);
        disconnectImage.setVisibility(View.VISIBLE);
        if (type == 1) {
            showProgress(this, getString(R.string.rdp_reconnecting));
        } else if (type == 2) {
            showProgress(this, getString(R.string.rdp_continue_reconnect));
        }
    }

    /**
     * Setting the field back to null is what allows startReconnect to schedule again.
     */
    private void cancelReconnect() {
        if (null != reconnectTask) {
            reconnectTask.cancel();
            reconnectTask = null;
        }
    }

    /**
     * At most one error dialog is shown at a time; it cannot be cancelled, so
     * RdpMenuConfirmListener on the OK button is the only way out.
     */
    private void showErrorDialog(int titleId, int messageId) {
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.ok, new RdpMenuConfirmListener(this));
        errorDialog = builder.create();
        errorDialog.show();
    }

    /**
     * The field is cleared only when the dialog is still showing; a dialog closed by its button
     * stays referenced.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Offers reconnect and cancel, and a separate listener handles cancelling by the back key.
     */
    private void showDisconnectDialog(Context context) {
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.rdp_disconnected);
        builder.setPositiveButton(R.string.rdp_reconnect, new RdpConnectListener(this));
        builder.setNegativeButton(R.string.cancel, new RdpDismissListener(this));
        builder.setOnCancelListener(new ActivityCancelListener(this));
        disconnectDialog = builder.create();
        disconnectDialog.show();
    }

    private void dismissDisconnectDialog() {
        if (disconnectDialog != null && disconnectDialog.isShowing()) {
            disconnectDialog.dismiss();
            disconnectDialog = null;
        }
    }

    /**
     * Hides and detaches the connector, closes the session in RdpManager and ends the activity, in
     * that order.
     */
    public void unregisterTimeQueryReceiver() {
        session.getConnector().setVisibility(View.INVISIBLE);
        frameLayout.removeAllViews();
        RdpManager.getInstance().closeSession(session);
        finish();
    }

    /**
     * True only when display mode is at least 4, rcType is not 1, 3 or 4, no program is both
     * visible and titled, and the tray count is 0. Example: display mode 3 gives false at once.
     */
    private boolean hasNoPrograms() {
        boolean hasProgram = true;
        int type = session.getOptions().rcType;
        if (RdpManager.getInstance().getDisplayMode() >= 4
                && type != 1 && type != 3 && type != 4) {
            // The program map is read while holding its own lock, so another thread holding that
            // lock cannot change it during the scan.
            synchronized (session.getConnector().getRdpConn().rdpProgramMap) {
                for (RdpProgram ptr : session.getConnector().getRdpConn().rdpProgramMap.values()) {
                    if (!ptr.hidden && ptr.title.length() != 0) {
                        hasProgram = false;
                        break;
                    }
                }
            }
        } else {
            hasProgram = false;
        }
        if (session.getConnector().getRdpConn().getTrayCount() != 0) {
            hasProgram = false;
        }
        return hasProgram;
    }

    /**
     * Both failure cases show the same toast.
     */
    private boolean checkOrientationSwitchable() {
        if (hasNoPrograms()) {
            toolBar.showToast(this, R.string.rdp_unable_switch_orient);
            return false;
        } else if ((session.getConnStatus() & 0x10000000) == 0) {
            toolBar.showToast(this, R.string.rdp_unable_switch_orient);
            return false;
        }
        return true;
    }

    /**
     * Requests the opposite fixed orientation first and then runs rotateTo with the same target,
     * which starts the session switch.
     */
    private void switchOrientation(boolean action) {
        if (!action || !checkOrientationSwitchable()) {
            return;
        }

        if (!session.isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rotateTo(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            rotateTo(Configuration.ORIENTATION_PORTRAIT);
        }

    }

    private void dismissOrientationDialog() {
        if (orientationDialog != null && orientationDialog.isShowing()) {
            orientationDialog.dismiss();
            orientationDialog = null;
        }
    }

    /**
     * rcType 1 or 4, or a session with retain time, switches without asking; other types get a
     * confirm dialog, shown only once at a time.
     */
    public void showOrientationDialog(Context context) {
        if (!checkOrientationSwitchable()) {
            return;
        }
        setKeyboardVisible(false);
        int type = session.getConnector().getRdpConn().options.rcType;
        if (type == 1 || type == 4 || session.hasRetainTime()) {
            switchOrientation(true);
            return;
        }
        if (orientationDialog != null && orientationDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.rdp_switch_orient_title);
        builder.setMessage(R.string.rdp_switch_orient_msg);
        builder.setPositiveButton(R.string.ok, new RdpDisconnectListener(this));
        builder.setNegativeButton(R.string.back, new RdpBackListener(this));
        orientationDialog = builder.create();
        orientationDialog.show();
    }

    /**
     * A single progress dialog is reused and only its message changes, so a reconnect message can
     * replace a switching message without stacking dialogs.
     */
    private void showProgress(Context context, String message) {
        if (sessionProgressDialog == null) {
            sessionProgressDialog = new ProgressDialog(context);
            sessionProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            sessionProgressDialog.setIndeterminate(false);
            sessionProgressDialog.setCancelable(true);
            sessionProgressDialog.setCanceledOnTouchOutside(false);
            sessionProgressDialog.setOnCancelListener(new RdpCancelListener(this));
        }
        sessionProgressDialog.setMessage(message);
        sessionProgressDialog.show();
    }

    private void dismissProgress() {
        if (sessionProgressDialog != null) {
            sessionProgressDialog.dismiss();
            sessionProgressDialog = null;
        }
    }

    /**
     * With sensor rotation there is no manual switch entry, so the menu has two items; otherwise a
     * third item offers the opposite orientation. menus holds the string ids in the same order as
     * items, so RdpMenuListener gets both.
     */
    public void showMenuDialog(Context context) {
        if (menuDialog != null && menuDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        CharSequence[] items;
        int[] menus;
        if (session.isSensorEnabled()) {
            items = new CharSequence[2];
            items[0] = getText(R.string.rdp_home);
            items[1] = getText(R.string.rdp_help);
            menus = new int[2];
            menus[0] = R.string.rdp_home;
            menus[1] = R.string.rdp_help;
        } else if (session.isLandscape()) {
            items = new CharSequence[3];
            items[0] = getText(R.string.rdp_home);
            items[1] = getText(R.string.rdp_switch_portrait);
            items[2] = getText(R.string.rdp_help);
            menus = new int[3];
            menus[0] = R.string.rdp_home;
            menus[1] = R.string.rdp_switch_portrait;
            menus[2] = R.string.rdp_help;
        } else {
            items = new CharSequence[3];
            items[0] = getText(R.string.rdp_home);
            items[1] = getText(R.string.rdp_switch_landscape);
            items[2] = getText(R.string.rdp_help);
            menus = new int[3];
            menus[0] = R.string.rdp_home;
            menus[1] = R.string.rdp_switch_landscape;
            menus[2] = R.string.rdp_help;
        }
        builder.setItems(items, new RdpMenuListener(this, menus));
        builder.setOnCancelListener(new RdpMenuCancelListener(this));
        menuDialog = builder.create();
        menuDialog.show();
    }

    /**
     * Also unchecks the toolbar menu button so it matches the closed dialog.
     */
    private void dismissMenuDialog() {
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
            toolBar.setToolState(R.id.MenuButton, false);
        }
    }

    /**
     * dh is how much smaller the decor view is than the display, summed over width and height.
     * Example: display 1080x1920, decor 1080x1800, top inset 60 gives 1920 - 120 - 60 = 1740.
     */
    private int getVisibleHeight() {
        Rect area = new Rect();
        Display dis = getWindowManager().getDefaultDisplay();
        View view = getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(area);
        int disHeigth = dis.getWidth() + dis.getHeight();
        int contHeigth = view.getWidth() + view.getHeight();
        int dh = disHeigth - contHeigth;
        return dis.getHeight() - dh - area.top;
    }

    /**
     * onResume, switchSession and onPause call this to change the session's state; active maps to
     * stopSession and inactive to startSession.
     */
    private void setSessionActive(RdpSession theSession, boolean active) {
        if (active) {
            theSession.stopSession();
        } else {
            theSession.startSession();
        }
    }

    /**
     * Counts as shown only when the list's parent is this root layout, not some other container.
     */
    final boolean isProgramListShown() {
        ViewParent parent = programList.getRootView().getParent();
        return parent != null && parent.equals(rootLayout);
    }

    final boolean isHelpPageShown() {
        return helpPage != null && helpPage.getRootView().getParent() != null && helpPage.getRootView().getParent().equals(rootLayout);
    }

    /**
     * Only positive results with a matching entry in the open_document_result array show a toast,
     * so index 0 is never shown. Example: result 2 with four entries shows the third string.
     */
    private void showOpenDocumentResult(int request, int result) {

        if (result > 0) {
            String[] msgs = getResources().getStringArray(R.array.open_document_result);
            if (msgs == null || result >= msgs.length) {
                return;
            }
            showToast(msgs[result], false);
        }
    }

    /**
     * Does nothing when current is null or already shown. The old session's handler is removed and
     * the session deactivated before the views move, so its events stop reaching this activity.
     */
    public void switchSession(RdpSession current) {
        if (current != null && !current.equals(session)) {
            session.unregisterHandler(1, handler);
            setSessionActive(session, false);

            rdpViewFrame.removeView(session.getConnector());
            emptyLayout.removeView(session.getCursorView());

            session = current;

            if (session.getConnector().getParent() != null) {
                FrameLayout parent = (FrameLayout) session.getConnector().getParent();
                parent.removeAllViews();
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            rdpViewFrame.addView(session.getConnector(), lp);
            View cursorView = session.getCursorView();
            if (cursorView != null) {
                if (cursorView.getParent() != null) {
                    FrameLayout parent = (FrameLayout) cursorView.getParent();
                    parent.removeView(cursorView);
                }
                emptyLayout.addView(cursorView);
                cursorView.bringToFront();
            }

            // All input helpers hold the connector directly, so each must be pointed at the new
            // one or input would still go to the old session.
            keyboardPanel.setSession(session.getConnector());
            leftSlidePanel.setSession(session.getConnector());
            rightSlidePanel.setSession(session.getConnector());
            leftButton.setNewRdpView(session.getConnector());
            rightButton.setNewRdpView(session.getConnector());
            keyListener.setInputSender(session.getConnector());
            // Scroller visibility is only recomputed while its toolbar button is checked.
            if (toolBar.isButtonChecked(R.id.ScrollerButton)) {
                if (session.getOptions().rcType == 1
                        || RdpManager.getInstance().getDisplayMode() < 4) {
                    setScrollerVisible(false);
                } else {
                    setScrollerVisible(true);
                }
            }

            // Unlike initToolBar, mode 0 clears both cursor buttons here because they may still
            // show the previous session's mode.
            int mode = session.getConnector().getCursorMode();
            if (mode == 1) {
                toolBar.setToolState(R.id.Cursor1Button, true);
            } else if (mode == 2) {
                toolBar.setToolState(R.id.Cursor2Button, true);
            } else {
                toolBar.setToolState(R.id.Cursor1Button, false);
                toolBar.setToolState(R.id.Cursor2Button, false);
            }

            // Orientation, activation and handler registration come last so events from the new
            // session arrive only after its views are in place.
            unregisterBroadcasts();
            setSessionActive(session, true);
            session.registerHandler(1, handler);


        }
    }

    /**
     * Picks the session to show after the current one closes. The first same-orientation session
     * started later wins; if none, the last same-orientation session seen; if none, the first
     * session started later; otherwise the last one iterated. An empty map ends the activity.
     */
    public void closeSession(RdpSession current) {
        if (current != null && current.equals(session)) {
            RdpSession next = null;
            RdpSession target = null;
            for (RdpSession ptr : RdpManager.getInstance().getSessions().values()) {
                next = ptr;
                if (ptr.isLandscape() == current.isLandscape()) {
                    if (ptr.startTime > current.startTime) {
                        target = ptr;
                        break;
                    }
                    target = ptr;
                }

                if (target == null && ptr.startTime > current.startTime) {
                    target = ptr;
                }
            }
            // without a preferred target, fall back to the last session iterated
            if (target != null) {
                next = target;
            }
            if (next == null) {
                finish();
            } else {
                switchSession(next);
            }

        }
    }

    /**
     * A MediaStore row is inserted first and passed as EXTRA_OUTPUT, so the camera writes the
     * photo there and onActivityResult reads it back from cameraImageUri.
     */
    final void startCamera(int taskId) {
        try {
            Log.logDebug("RdpViewActivity", "startCamera taskId:" + taskId);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, EasyFileUtils.buildImageFileName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            EasyFileUtils.restrictToGalleryApp(this, intent);
            startActivityForResult(intent, 5);
            // taskId is saved only after the launch succeeds; on failure the task passed as the
            // parameter is cancelled instead.
            this.taskId = taskId;
        } catch (Exception e) {
            Log.logWarnThrowable("RdpViewActivity", "startCamera failed", e);
            session.getConnector().getRdpConn().eimVChannel.cancelTask(taskId);
            Toast.makeText(RdpViewActivity.this, R.string.fail_opem_camera, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens a content picker for any image type with request code 6; the chosen URI comes back in
     * the result intent's data.
     */
    final void startAlbum(int taskId) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            EasyFileUtils.restrictToGalleryApp(this, intent);
            startActivityForResult(intent, 6);
            this.taskId = taskId;
        } catch (Exception e) {
            session.getConnector().getRdpConn().eimVChannel.cancelTask(taskId);
            Toast.makeText(RdpViewActivity.this, R.string.fail_opem_album, Toast.LENGTH_SHORT).show();
        }
    }

}
