/*
 * Shows a full-screen lock screen for a managed device and keeps it in front until the saved
 * "key.boolean.LOCK_PHONE" flag is cleared. onCreate pins the activity with lock task mode after
 * adding this package to the device admin's lock task list, starts the event router's protector,
 * registers for network-change and lock-reason broadcasts, and starts a 30-second timer task. An
 * intent carrying the unlock extra either finishes a fresh instance at once or, through
 * onNewIntent, releases the lock. The saved flag is the shared state that resume, focus, relock
 * and destroy all consult to decide between re-pinning and releasing. Lock reasons come from a
 * saved bit mask on each start and are shown as a short list.
 */
package com.garsadex.vpn.client.phone;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.screenlock.ScreenLockModel;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.launcher.LauncherModel;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.phone.mdm.HomeListener;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.CustomDialog;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.MdmService;
import com.garsadex.vpn.client.service.mdm.register.AdminReceiver;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 锁屏界面
 */
@SuppressLint("NewApi")
public class ScreenLockActivity extends BaseActivity {
    private final String TAG = "ScreenLockActivity";

    // 状态
    private final int STATE_NONE            = 0;
    private final int STATE_LOCKED          = 1;
    private final int STATE_UNLOCK_PENDING  = 2;
    private final int STATE_OFFLINE         = 3;

    // 超时 时长 5 分钟
    private final int LOCKSCREEN_TIMEOUT_MILLISECONDS = 5 * 60 * 1000;   // 毫秒
    /**
     * Number of reasons listed on the main screen before an extra "more" row is appended.
     */
    private final int ITEM_COUNT = 3;

    private HomeListener homeListener;
    LockHandler lockStatusChecker;
    private NetworkTestTask lockTimerTask;
    private Timer lockTimer;
    private ActivityManager activityManager;

    private String lockByRoot;
    private String lockByDeviceLost;
    private String lockByAdmin;
    private String lockByChangeSim;
    private String lockByTimePlan;
    private String lockBySimNumLimit;

    int unlockTryCount = 0;
    /**
     * Backing list of reasonAdapter; it is cleared and refilled in place, so the adapter created
     * once keeps seeing current rows.
     */
    private List<String> shownReasons = new ArrayList<String>();
    private ListView reasonListView;
    TextView contactTextView;
    private CustomDialog infoDialog;
    EditText unlockInput;
    ArrayAdapter<String> lockInfoAdapter;
    ArrayAdapter<String> reasonAdapter;

    private ScreenLockModel vpnManager;
    /**
     * Set only at the end of the full setup in onCreate, so onDestroy skips teardown for an
     * instance that finished immediately on an unlock intent and never registered its receiver or
     * timer.
     */
    private boolean initialized = false;

    /**
     * Filled from the saved flag mask and changed only in place (clear/addAll), so
     * lockInfoAdapter, which wraps this same list, stays valid.
     */
    List<String> lockReasons = new ArrayList<String>();
    private final int MAX_ITEM_NUM = 5;

    private BroadcastReceiver stateReceiver = new LockStateReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // We are going to be closing ourself, so skip init
        if (isUnlockIntent(getIntent())) {
            finish();
        } else {
            // 1. 去掉ACTIONBAR
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // 2. 锁屏窗口设置为全屏模式
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // w/ the default, when this window opens the edit text is already in focus
            // and the keyboard will try to come up, so we have to explicitly say
            // don't pop up the keyboard
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Lets the window cover the whole screen and appear above, and dismiss, the system
            // keyguard.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            // Uses a system window type so the lock window sits above ordinary application
            // windows.
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            getWindow().setAttributes(params);

            // 3. 创建锁屏界面
            setContentView(R.layout.mdm_screen_lock);

            // 4. 启动保护程序
            vpnManager = AWorkAppState.getInstance().getEventRouter();
            // The protector is started and suppression turned on here, and both are undone in
            // clearLockAndFinish or onDestroy.
            vpnManager.startProtector();
            vpnManager.suppress();

            // 5. 设置锁屏文本编辑框的宽度
            initActivityManager();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            ((EditText)findViewById(R.id.et_unlock)).setWidth((int)(metrics.widthPixels*0.7));

            // 6. 设置lock task白名单，用于进入锁屏
            whitelistLockTaskPackages();

            //设置lock task mode
            if(!isInLockTaskMode()){
                startLockTask();
            }

            // 7. 设置Home键监听
            setupHomeListener();

            // 8. 注册广播接收，处理网络状态变化和锁屏
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.garsadex.vpn.client.service.intent.action.NETWORKCHANGE");
            intentFilter.addAction("com.garsadex.action.ACTION_LOCK_REASON");
            registerReceiver(stateReceiver, intentFilter);

            // 9. 启动定时器检查锁屏状态和数据
            lockStatusChecker = new LockHandler(this);
            lockTimerTask = new NetworkTestTask(this);
            lockTimer = new Timer();
            // First run is immediate, then every 30 s on the Timer's own background thread, until
            // onDestroy cancels it.
            lockTimer.schedule(lockTimerTask, 0, 30*1000);

            // Despite its name, this binds the views and loads the reason strings; onStart relies
            // on those strings when it builds the reason list.
            onLogout();

            initialized = true;
        }
    }

    /**
     * Lazily caches the ActivityManager and always returns true, so callers can use it as a guard
     * inside a condition.
     */
    private boolean initActivityManager(){
        if(activityManager==null){
            activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        }
        return true;
    }

    private boolean isInLockTaskMode(){
        if(initActivityManager()&&activityManager.isInLockTaskMode()){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Looks up the unlock field, contact text and reason list, and caches the six localized reason
     * strings that onWrongTimesChanged adds to the list.
     */
    public void onLogout() {
        unlockInput = (EditText)findViewById(R.id.et_unlock);
        contactTextView = (TextView)findViewById(R.id.contactText);
        reasonListView = (ListView)findViewById(R.id.lv_lock_reason);

        lockByRoot = this.getResources().getString(R.string.lock_by_root);
        lockByDeviceLost = this.getResources().getString(R.string.lock_by_device_lost);
        lockByAdmin = this.getResources().getString(R.string.lock_by_admin);
        lockByChangeSim = this.getResources().getString(R.string.lock_by_change_sim);
        lockByTimePlan = this.getResources().getString(R.string.lock_by_time_plan);
        lockBySimNumLimit = this.getResources().getString(R.string.lock_by_sim_num_limit);


        // Has to follow the lookup of unlockInput above, since the listener is attached to that
        // field.
        setUnlockKeyListener();
    }

    /**
     * 弹出锁屏详情界面
     */
    final void showLockInfoDialog() {
        // 1.创建xml转换对象
        LayoutInflater inflaterDl = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);

        // 2.获取xml布局
        View dialogView = inflaterDl.inflate(R.layout.dialog_lock_info, null);

        // 3.获取xml中的控件
        ListView listView = (ListView)dialogView.findViewById(R.id.lv_lock_info);
        // The adapter is built once around lockReasons itself, so later dialogs show whatever that
        // list holds at that time.
        if (null!=lockReasons) {
            if (null==lockInfoAdapter) {
                lockInfoAdapter = new ArrayAdapter<String>(this,
                        R.layout.simple_list_item,lockReasons);
            }
            listView.setAdapter(lockInfoAdapter);
        }
        // 4.创建Dialog对象
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.notice);
        builder.setView(dialogView);
        // The confirm button's listener receives this activity; infoDialog is kept so
        // dismissInfoAndClear can close it.
        builder.setPositiveButton(R.string.confrim, new DismissDialogListener(this));

        infoDialog = builder.create();
        infoDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if(null!= homeListener) {
                // Registered on each resume and unregistered in onPause, so Home presses are
                // watched only while this screen is in front.
                homeListener.register();
            }
            View tView = findViewById(R.id.et_unlock);
            if (tView!=null){
                ((EditText) tView).setText("");
            }

            // Brings pinning in line with the saved lock flag each time the screen resumes.
            updateLockTaskMode();
        } catch (Exception e) {
            com.garsadex.vpn.client.service.utils.logger.Log.logErrorFormat(TAG,
                    "mHomeListener.startHomeListener() is null object reference",
                    e.getMessage());
        }
    }

    final void showLockReasons() {
        int shownIndex = 0;
        int listSize = 0;

        // 对界面展示进行优化
        if (null!=lockReasons) {
            listSize = lockReasons.size();
            // Rebuilt from scratch on each call, e.g. five reasons give rows 0 to 2 from
            // lockReasons plus the "more" row, four rows in all.
            shownReasons.clear();

            for (shownIndex = 0; shownIndex < listSize && shownIndex < (ITEM_COUNT);
                 shownIndex++) {
                shownReasons.add(lockReasons.get(shownIndex));
            }

            if (listSize > ITEM_COUNT) {
                shownReasons.add(getResources().getString(R.string.more));
                // Rows become clickable with a selector and item listener only when some reasons
                // had to be left off.
                reasonListView.setClickable(true);
                reasonListView.setSelector(R.drawable.selector_lock_reason);
                reasonListView.setOnItemClickListener(new LockItemClickListener(this));
            }
            if (null==reasonAdapter) {
                reasonAdapter = new ArrayAdapter<String>(
                        this, R.layout.simple_list_item_2,shownReasons);
            }
            reasonListView.setAdapter(reasonAdapter);
        }

        Log.logError(TAG, "lock showReason -> subListReason " + shownReasons.toString());

    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            if(null!= homeListener) {
                homeListener.unregister();
            }
        }catch(Exception e){
        	com.garsadex.vpn.client.service.utils.logger.Log.logErrorFormat(
                    TAG, "mHomeListener.stopHomeListener() is null object reference", e.getMessage());
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        Log.logError(TAG, "lock activity onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (initialized) {
            if(null!= vpnManager){
                // The protector is kept running while the device is still flagged as locked and is
                // stopped only once the flag is cleared.
                if (!EMMPrefs.getBoolean2(this, "key.boolean.LOCK_PHONE", false)) {
                    vpnManager.stopProtector();
                }
                // isFinishing() tells the router whether this is a real finish or a teardown by
                // the system.
                vpnManager.clearSuppressed(isFinishing());
            }

            // stop listening for network state changes
            unregisterReceiver(stateReceiver);

            // stop receiving timed task
            if (lockTimerTask != null) {
                // Both the task and the timer are cancelled and dropped so no check runs after the
                // activity is gone.
                lockTimerTask.cancel();
                lockTimerTask = null;
            }
            if (lockTimer != null) {
                lockTimer.cancel();
                lockTimer = null;
            }
        }
    }

    // check for the unlock extra
    private boolean isUnlockIntent(Intent intent) {
        // A missing intent or a missing extra counts as not an unlock request.
        return intent != null
                && intent.getBooleanExtra(
                "com.garsadex.vpn.client.awork.extras.UNLOCK_SCREEN", false);
    }

    /**
     * Releases the lock only when the saved flag is already cleared; while it is still set, the
     * call does nothing.
     */
    public void showRootDeniedDialog() {
        try {
            if (!EMMPrefs.getBoolean2(this, "key.boolean.LOCK_PHONE", false)) {
                if (isInLockTaskMode()) {
                    // Unpins first so that going home or finishing is not blocked by lock task
                    // mode.
                    stopLockTask();
                }
                AWorkAppState appState = AWorkAppState.getInstance();
                LauncherModel launcherModel = appState.getLauncherModel();
                SvpnModel svpnModel = appState.getSvpnSession();

                boolean launcherExist = null != launcherModel ? launcherModel.exists() : false;
                Log.logError(TAG, "launcherExist: "+launcherExist
                        +", connectState="+svpnModel.getConnectState());

                // Goes to the system home screen when the user is logged out, or logged in with no
                // launcher model present.
                if ((!launcherExist && svpnModel.isLoggedIn()) || svpnModel.isLoggedOut()) {
                    EMMUtils.goToHome(this);
                }

                // Stops the protector, clears the dialog and reasons, and finishes this activity.
                clearLockAndFinish();
            }
        } catch (Exception e) {
            // Failures, for example from the session or activity manager calls, are logged and the
            // lock screen stays up.
            com.garsadex.vpn.client.service.utils.logger.Log.logErrorFormat(TAG,
                    "the method mActivityManager.isInLockTaskMode() on a null object reference",
                    e.getMessage());
        }
    }

    /**
     * 重新拉起锁屏
     */
    private void relockScreen() {
        // Called when the device must stay locked but pinning has been lost; it goes back through
        // the welcome screen, which starts the lock again.
        Log.logError(TAG, "lock activity 重新拉起锁屏lockScreen");
        // 隐藏详情对话框，清空原因列表
        dismissInfoAndClear();

        // 重新拉起锁屏
        Intent newIntent = null;
        if (EMMUtils.isByodVersion()) {
            // BYOD builds and standard builds route through different welcome activities.
            newIntent = new Intent(this, WelcomeActivity_BYOD.class);
        } else {
            newIntent = new Intent(this, WelcomeActivity.class);
        }
        // CLEAR_TOP removes activities above an existing welcome instance, and this activity then
        // finishes itself.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
        finish();
    }

    /**
     * 解除锁屏并结束activity
     */
    private void clearLockAndFinish() {
        // stop the protecting service.
        vpnManager.stopProtector();
        // Undoes both calls made in onCreate: the protector is stopped and suppression is turned
        // off.
        vpnManager.unsuppress();
        dismissInfoAndClear();

        finish();
    }

    private void dismissInfoAndClear() {
        // Closes the details dialog only when it is actually showing.
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }

        // clear Reasons
        if(null!= lockReasons) {
            // Empties the shared reason list in place, which also clears any adapter built on it.
            lockReasons.clear();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        Log.logError(TAG, "lock activity onNewIntent");
        // Keeps getIntent() in step with the latest intent delivered to this single running
        // instance.
        setIntent(intent);
        if (isUnlockIntent(intent)) {
            // An unlock intent sent to a running lock screen releases it when the lock flag
            // allows.
            showRootDeniedDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.logError(TAG, "lock activity onStart()");
        // Reloads reasons on every start so changes saved while the screen was hidden appear when
        // it comes back.
        loadLockReasons();
        showLockReasons();
    }

    private void setUnlockKeyListener() {
        unlockInput.setOnKeyListener(new PasswordKeyListener(this));
    }

    private void whitelistLockTaskPackages() {
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName component =
                new ComponentName(this, AdminReceiver.class);
        // Registers this app's package through the AdminReceiver component; this requires the app
        // to hold device admin rights that allow it.
        devicePolicyManager.setLockTaskPackages(component, new String[] {this.getPackageName(),""});
    }

    /**
     * 设置Home键监听
     */
    private void setupHomeListener() {

        // The HomeListener is only created here; onResume and onPause register and unregister it.
        homeListener = new HomeListener(this);
        homeListener.setCallback(new HomeKeyListener(this));
    }

    /**
     * 如果在锁屏模式，但不在锁任务模式，则需重新拉起锁屏
     */
    final void checkRelock() {
        // 如果是锁定设备的模式则重新拉起锁屏
        if (EMMPrefs.getBoolean2(this, "key.boolean.LOCK_PHONE", false) && !isInLockTaskMode()){
            // Called from outside this class; it does nothing unless the device is flagged as
            // locked and the activity is no longer pinned.
            relockScreen();
        }
    }

    private void updateLockTaskMode(){
        // 如果锁定设备则锁屏，否则才放开
        if (EMMPrefs.getBoolean2(this, "key.boolean.LOCK_PHONE", false)) {
            // When the device is flagged as locked, the activity is re-pinned if it is not pinned
            // already.
            if(!isInLockTaskMode()){
                Log.logError(TAG, "LockTaskModeState: LOCK_TASK_MODE_NONE");
                startLockTask();
            }
        }else{
            if(isInLockTaskMode()){
                // When the lock flag is cleared, a pinned activity is released so the user can
                // leave it.
                stopLockTask();
            }else{
                Log.logError(TAG, "LockTaskModeState: LOCK_TASK_MODE_NONE");
            }
        }
    }

    /**
     * 屏蔽MENU、SEARCH、APP_SWITCH键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Menu, Search and App Switch so they have no effect here; for every other key it
        // returns false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_APP_SWITCH:
                return true;
            default:
                return false;
        }
    }

    /**
     * API 14 以下设置窗口类型
     */
    @Override
    public void onAttachedToWindow()
    {
        // Below API 14 the window type is switched to a keyguard dialog; on newer releases this
        // override does nothing at all.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
            super.onAttachedToWindow();
        }
    }

    /**
     * 屏蔽BACK键
     */
    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Applies only while the device is flagged as locked but not pinned: regaining focus pins
        // again, and losing focus relaunches the lock flow.
        if (EMMPrefs.getBoolean2(this, "key.boolean.LOCK_PHONE", false) && !isInLockTaskMode()){
            if(hasFocus){
                //当窗口焦点新回来时startLockTask
				startLockTask();
            }else{
                //当窗口焦点失去时锁屏
                relockScreen();
            }
        }
        // Immersive sticky mode is reapplied on every focus change, because system bars that
        // reappeared would otherwise stay visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // close the system dialogs
        if(!hasFocus) {
            // On losing focus, broadcasts a request to close system dialogs such as the power menu
            // or the pulled-down status bar.
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // 设置去除系统状态栏下拉
            closeDialog.putExtra("reason", "globalactions");
            sendBroadcast(closeDialog);
        }

    }

    /**
     * With no saved mask the default is 0, which gives an empty list, so any old reasons are
     * cleared.
     */
    private List<String> loadLockReasons() {
        List<String> curLockReasons = null;

        int lockReasonFlags = EMMPrefs.getInt2(this, "com.garsadex.key.KEY_LOCK_FLAGS_SAVED", 0);
        curLockReasons = onWrongTimesChanged(lockReasonFlags);
        // Updates the shared list in place, and only when the contents really changed.
        if (null!= curLockReasons && !lockReasons.equals(curLockReasons)) {
            lockReasons.clear();
            lockReasons.addAll(curLockReasons);
        }
        return lockReasons;
    }

    /**
     * Converts the saved flag mask into reason strings in a fixed order (bits 0x10, 0x20, 1, 4, 8,
     * 2); e.g. 0x11 gives lockByRoot followed by lockByAdmin.
     */
    private List<String> onWrongTimesChanged(int flags) {
        List<String> messages = new ArrayList<String>();
        if ((flags & 0x10) != 0){
            messages.add(lockByRoot);
        }
        if ((flags & 0x20) != 0){
            messages.add(lockByDeviceLost);
        }
        if ((flags & 1) != 0){
            messages.add(lockByAdmin);
        }
        if ((flags & 4) != 0){
            messages.add(lockByChangeSim);
        }
        if ((flags & 8) != 0){
            messages.add(lockByTimePlan);
        }
        if ((flags & 2) != 0){
            messages.add(lockBySimNumLimit);
        }
        return messages;
    }

    /**
     * Package-visible so code elsewhere can run the offline unlock; it resets the try counter,
     * broadcasts the offline unlock event and clears the lock flag.
     */
    final void sendOfflineUnlock() {
        // 重置解锁尝试次数
        unlockTryCount = 0;
        // 发送脱机解锁通知
        Intent offlineIntent = new Intent("com.garsadex.vpn.client.service.intent.action.OFFLINEUNLOCK");
        // The broadcast carries the value 2 under the key "OFFLINEUNLOCK.KEY".
        offlineIntent.putExtra("OFFLINEUNLOCK.KEY", 2);
        SFApplication.getContext().sendBroadcast(offlineIntent);
        // 清除锁屏标记
        EMMPrefs.putBoolean(this, "key.boolean.LOCK_PHONE", false);
        // 输入解锁码解锁解除锁屏
        Intent serService = new Intent(this,MdmService.class);
        // The lock flag is cleared before MdmService receives the password-unlock action, so code
        // that later reads the flag sees the device as unlocked.
        serService.setAction("com.garsadex.vpn.client.phone.action.ACTION_PASSWORD_TO_UNLOCK");
        startService(serService);
    }


}
