/*
 * Shows the last web login record as label/value rows with pull-to-refresh: result, time, address,
 * type and OS, plus the failure count and last success time after failures. On create it fills the
 * rows from values cached in SystemConfiguration, then posts a refresh that starts a fetch task
 * with a SecLoginHistoryCallback; applyLoginResult turns a reply into the same rows. loginHistory
 * holds the values and loginRecords is the list the adapter shows, so both are refilled in place
 * and never replaced.
 */
package com.garsadex.vpn.client.phone.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.auth.task.LoginHistory;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.service.utils.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * *************************************************************<br/>
 * 描述：历史登录记录页面<br/>
 ***************************************************************
 */
public class SecLoginActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ServiceStateAdapter listAdapter;
    /**
     * Shared with the adapter, so it is cleared and refilled rather than replaced.
     */
    private List<ServiceStateItem> loginRecords = new ArrayList<ServiceStateItem>();
    private LoginHistory loginHistory = null;
    SwipeRefreshLayout swipeLayout;
    /**
     * Task of the latest refresh; onStop clears its callback when the activity is finishing.
     */
    SecInfoFetchTask refreshTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the VPN state is none, the process is treated as crashed: super still runs, with no
        // saved state, then the app restarts at its entry screen and no layout is set up.
        if (CommonUtils.isVpnStateNone()) {
            super.onCreate(null);
            Log.logDebug("SecLoginActivity", "aWork has crash. so restart");
            CommonUtils.restartToEntry(this);
        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_sec_login);
            // Order matters: onLogout creates swipeLayout and loginHistory, which
            // startInitialRefresh and showRootDeniedDialog then use.
            onLogout();
            startInitialRefresh();
            // load sec info
            showRootDeniedDialog();
        }
    }

    private void onLogout() {
        // Builds the title bar, the list over loginRecords and the swipe layout; the three colors
        // cycle in the refresh spinner.
        new TitleBarBuilder(this).setLeftImage(R.drawable.back).setTitle(getString(R.string.sec_info_login_history)).setLeftClickListener(new SecLoginCloseClickListener(this));
        ListView lv = (ListView) findViewById(R.id.list_sec_login);
        listAdapter = new ServiceStateAdapter(this, loginRecords);
        lv.setAdapter(listAdapter);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe_sec_info);
        swipeLayout.setColorSchemeColors(Color.parseColor("#3F51B5"), Color.parseColor("#303F9F"),
            Color.parseColor("#FF4081"));
        swipeLayout.setOnRefreshListener(this);
        loginHistory = new LoginHistory();
    }

    /**
     * Loads the cached WebSecLogin values into loginHistory and rebuilds the rows. No notify is
     * needed on create, because the adapter reads the list when it is first drawn.
     */
    private void showRootDeniedDialog() {
        SystemConfiguration config = SystemConfiguration.getInstance();
        String lastLoginRes = (String) config.getValue(3, "WebSecLogin.LastLoginRes");
        String lastLoginTime = (String) config.getValue(3, "WebSecLogin.LastLoginTime");
        String lastLoginTypeStr = (String) config.getValue(3, "WebSecLogin.LastLoginType");
        String lastOsType = (String) config.getValue(3, "WebSecLogin.LastOsType");
        String lastLoginIp = (String) config.getValue(3, "WebSecLogin.LastLoginIp");
        String lastLoginFails = (String) config.getValue(3, "WebSecLogin.LastLoginFails");
        String lastLoginSuccTime = (String) config.getValue(3, "WebSecLogin.LastLoginSuccTime");
        loginHistory.setLoginResult(lastLoginRes).setLoginTime(lastLoginTime).setLoginType(lastLoginTypeStr)
            .setOsType(lastOsType).setLoginIp(lastLoginIp)
            .setLoginFails(lastLoginFails).setLastSuccTime(lastLoginSuccTime);
        fillRecords();
    }

    /**
     * Always adds five rows; the failure count and last success time are added only when the
     * failure value parses to a positive integer. Example: "3" gives seven rows, while "0", "abc"
     * or null give five.
     */
    private void fillRecords() {
        loginRecords.clear();
        loginRecords.add(new ServiceStateItem(getString(R.string.sec_info_login_result), loginHistory.getLoginResult()));
        loginRecords.add(new ServiceStateItem(getString(R.string.sec_info_login_time), loginHistory.getLoginTime()));
        loginRecords.add(new ServiceStateItem(getString(R.string.sec_info_login_address), loginHistory.getLoginIp()));
        loginRecords.add(new ServiceStateItem(getString(R.string.sec_info_login_type), loginHistory.getLoginType()));
        loginRecords.add(new ServiceStateItem(getString(R.string.sec_info_login_os), loginHistory.getOsType()));

        String lastLoginFails = loginHistory.getLoginFails();
        int fails = 0;
        // A missing or non-numeric value throws here and leaves fails at 0.
        try {
            fails = Integer.parseInt(lastLoginFails);
        } catch (Exception ex) {
        }
        if (fails > 0) {
            loginRecords.add(new ServiceStateItem(getString(R.string.sec_info_login_failed_times), lastLoginFails));
            loginRecords.add(new ServiceStateItem(getString(R.string.sec_info_login_success_time), loginHistory.getLastSuccTime()));
        }
    }

    private void startInitialRefresh() {
        // Posted rather than run directly, so the task runs on the UI thread after onCreate
        // returns.
        swipeLayout.post(new SecLoginRefreshTask(this));
    }

    @Override
    public void onRefresh() {
        // Each pull starts a new fetch task wired to a fresh callback.
        refreshTask = new SecInfoFetchTask();
        refreshTask.setCallback(createRefreshCallback());
        refreshTask.execute();
    }

    private SecInfoCallback createRefreshCallback() {
        return new SecLoginHistoryCallback(this);
    }

    final void stopRefreshing() {
        // Stopping the spinner is delayed by 800 ms, so it stays visible for that long after the
        // reply arrives.
        swipeLayout.postDelayed(new SecLoginStopRefreshTask(this), 800);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when finishing: dropping the callback keeps a late reply from reaching an activity
        // that is going away.
        if (isFinishing()) {
            refreshTask.setCallback(null);
        }
    }

    /**
     * Parses the JSON reply and expects a "WebSecLogin" object with the same seven keys as the
     * cache, without the prefix. A reply that does not parse or lacks that object changes nothing.
     * Missing keys become null values in the rows, and a non-positive failure count hides the two
     * failure rows.
     */
    void applyLoginResult(String resp) {
        Map<String, Object> configRoot = JsonParser.parse(resp);
        if (configRoot != null) {
            Object loginResult = configRoot.get("WebSecLogin");
            if (loginResult != null && loginResult instanceof Map<?, ?>) {
                // The cast is unchecked; every value is read as a String.
                final Map<String, String> resultMap = (Map<String, String>) loginResult;
                String lastLoginRes = resultMap.get("LastLoginRes");
                String lastLoginTime = resultMap.get("LastLoginTime");
                String lastLoginType = resultMap.get("LastLoginType");
                String lastOsType = resultMap.get("LastOsType");
                String lastLoginIp = resultMap.get("LastLoginIp");
                String lastLoginFails = resultMap.get("LastLoginFails");
                String lastLoginSuccTime = resultMap.get("LastLoginSuccTime");
                loginHistory.setLoginResult(lastLoginRes).setLoginTime(lastLoginTime).setLoginType(lastLoginType)
                    .setOsType(lastOsType).setLoginIp(lastLoginIp)
                    .setLoginFails(lastLoginFails).setLastSuccTime(lastLoginSuccTime);
                fillRecords();
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
