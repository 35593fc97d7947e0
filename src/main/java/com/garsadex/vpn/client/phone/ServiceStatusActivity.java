/*
 * Shows a list of VPN status rows (status, user, connected time, traffic and device id) and
 * refreshes the status, time and traffic rows once a second. When a user name is set and
 * TimeQryService is running, onStart binds to it, and the time and traffic values are read from
 * the bound service, falling back to zeros while it is unbound. Each row is a map with a name key
 * and a value key that a SimpleAdapter maps onto two text views. onStop cancels the refresh task
 * and asks the service to stop querying; onDestroy unbinds and cancels the timer.
 */
package com.garsadex.vpn.client.phone;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.DisplayUtils;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.auth.HardIdAuth;
import com.garsadex.vpn.client.service.auth.DeviceIdManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.timeqry.ClientInfo;
import com.garsadex.vpn.client.service.timeqry.TimeQryService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceStatusActivity extends BaseActivity
{
    /**
     * Row order is fixed by setupStateList: 0 status, 1 user, 2 duration, 3 traffic, 4 device id;
     * updateItem relies on these indexes.
     */
    private List<Map<String, Object>> stateItems = new ArrayList<Map<String,Object>>();
    /**
     * These three maps are reused on every refresh: only the value changes, and the same map is
     * put back into its row.
     */
    private HashMap<String, Object> durationState = new HashMap<String, Object>();//连接时长
    private HashMap<String, Object> flowState = new HashMap<String, Object>();//上下行流量
    private HashMap<String, Object> statusState = new HashMap<String, Object>();//连接状态
    private ListView stateListView = null;
    TimeQryService timeQryService;
    /**
     * One timer serves the whole activity; scheduleRefresh adds tasks to it and onDestroy cancels
     * it.
     */
    private Timer refreshTimer = new Timer("ServiceStatusActivityTimer");
    private TimerTask refreshTask = null;
    private SvpnModel vpnClient = null;
    private Intent timeQryIntent;
    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a real binding.
     */
    private boolean serviceBound = false;
    private ServiceConnection serviceConnection = new StatusServiceConnection(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_state);

        onLogout();
    }

    private void onLogout()
    {
        // Must be set before setupStateList, because vpnStatusText reads the VPN status from this
        // session.
        vpnClient = AWorkAppState.getInstance().getSvpnSession();

        // 标题栏的设置
        new TitleBarBuilder(this)
                .setLeftImage(R.drawable.back)
                .setTitle(getString(R.string.service_state))
                .setLeftClickListener(new StatusFinishClickListener(this));

        setupStateList();

        // 根据条件即时初始化定时
        SettingManager theManager = SettingManager.getInstance();
        String username = (String) theManager.lookupSetting("settings.userName");
        boolean isCreated = DisplayUtils.isServiceRunning(this,
                "com.garsadex.vpn.client.service.timeqry.TimeQryService");

        // Prepares the service intent only when a user name is set and the service is already
        // running; bindTimeQryService creates the intent itself if it is still missing.
        if ((null != username) && isCreated){
            timeQryIntent = new Intent(this,TimeQryService.class);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // 绑定时长查询服务
        bindTimeQryService();
        SettingManager theManager = SettingManager.getInstance();
        boolean isLogin = theManager.isLogin();
        // Logged out, the rows are refreshed from here; logged in, StatusServiceConnection starts
        // the refresh once the service is bound, and a start after a stop restarts it here.
        if (!isLogin || timeQryService != null){
            this.showRootDeniedDialog();
            this.scheduleRefresh();
        }


    }


    /**
     * Despite its name, this rewrites the status, duration and traffic values and pushes each row
     * back into the list; the user and device id rows are left as set up.
     */
    final void showRootDeniedDialog() {
        statusState.put("com.garsadex.vpn.client.awork.key.KEY_SERVICE_STATE_VALUE", this.vpnStatusText());
        updateItem(0, statusState);
        durationState.put("com.garsadex.vpn.client.awork.key.KEY_SERVICE_STATE_VALUE", this.durationText());
        updateItem(2, durationState);
        flowState.put("com.garsadex.vpn.client.awork.key.KEY_SERVICE_STATE_VALUE",this.trafficText());
        updateItem(3, flowState);
    }

    /**
     * 绑定时长查询服务
     */
    private void bindTimeQryService() {
        // 根据条件即时初始化定时
        SettingManager theManager = SettingManager.getInstance();
        String username = (String) theManager.lookupSetting("settings.userName");
        boolean isCreated = DisplayUtils.isServiceRunning(this,
                "com.garsadex.vpn.client.service.timeqry.TimeQryService");
        if ((null != username) && isCreated){
            if (null == timeQryIntent)
                timeQryIntent = new Intent(this,TimeQryService.class);
            // BIND_AUTO_CREATE keeps the service alive while bound; binding happens again on each
            // onStart.
            serviceBound = bindService(timeQryIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void setupStateList()
    {
        final String[] stateNames = {
                getString(R.string.state_status),
                getString(R.string.state_user),
                getString(R.string.state_duration),
                getString(R.string.state_flow),
                getString(R.string.state_hardid)
                };

        // Sets the label key once here, so later refreshes only need to change the value key.
        durationState.put("com.garsadex.vpn.client.awork.key.SERVICE_STATE_NAME", getString(R.string.state_duration));
        flowState.put("com.garsadex.vpn.client.awork.key.SERVICE_STATE_NAME", getString(R.string.state_flow));
        statusState.put("com.garsadex.vpn.client.awork.key.SERVICE_STATE_NAME", getString(R.string.state_status));

        final String[] stateValues = new String[5];
        SettingManager theManager = SettingManager.getInstance();
        stateValues[0] = vpnStatusText();
        stateValues[1] = (String) theManager.lookupSetting("settings.userName");
        // Placeholder values stay until the first refresh computes real ones.
        stateValues[2] = "00:00:00";
        stateValues[3] = "0.0B";

        HardIdAuth hardIdAuth = new HardIdAuth(this,false);
        stateValues[4] = DeviceIdManager.getInstance().getEmmMobileId();

        int length = stateNames.length;

        // 通过配置是否隐藏用户名
        SystemConfiguration sysConfig = SystemConfiguration.getInstance();
        // When this setting equals SystemConfiguration.falseValue, the count drops from 5 to 4 and
        // the last row, the device id, is left out.
        String settings =(String) sysConfig.getValue(3, "Other.isHidUser");

        if ((null != settings)&& settings.equals(SystemConfiguration.falseValue)){
        	
        	length -=1;
        }
        
        for (int i = 0; i < length; i++) {
            Map<String, Object> stateItem = new HashMap<String, Object>();
            stateItem.put("com.garsadex.vpn.client.awork.key.SERVICE_STATE_NAME", stateNames[i]);
            stateItem.put("com.garsadex.vpn.client.awork.key.KEY_SERVICE_STATE_VALUE", stateValues[i]);
            stateItems.add(stateItem);
        }

        String[] from = new String[]{
                "com.garsadex.vpn.client.awork.key.SERVICE_STATE_NAME",
                "com.garsadex.vpn.client.awork.key.KEY_SERVICE_STATE_VALUE"
        };
        int[] to = new int[]{
                R.id.service_stateNameTV,
                R.id.service_stateValueTV
        };
        // Maps each row's name key and value key onto the two text views of the row layout.
        SimpleAdapter adapter = new SimpleAdapter(this
                ,stateItems
                ,R.layout.service_state_list
                ,from
                ,to);

        stateListView = (ListView) findViewById(R.id.serviceStateList);
        stateListView.setAdapter(adapter);
    }

    @Override
	protected void onStop()
	{
        // Tells the service to stop querying while this screen is not visible.
        if (timeQryService != null)
            timeQryService.requestQuery(false);
        if (refreshTask != null)
        {
            // Cancelled and cleared so the one-second updates stop and a later onStart schedules a
            // fresh task.
            refreshTask.cancel();
            refreshTask = null;
        }
        super.onStop();
    }

    @Override
	protected void onDestroy()
	{
        if (serviceBound)
        {
            // Unbinds only when bindService succeeded, and resets the flag afterwards.
            unbindService(serviceConnection);
            serviceBound = false;
        }
        if(refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer.purge();
        }
        refreshTimer = null;
        super.onDestroy();
    }

    final void scheduleRefresh() {
        // Any earlier task is cancelled first so only one refresh runs at a time; the new task
        // runs immediately and then every 1000 ms.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        refreshTask = new StatusRefreshTask(this);
        refreshTimer.schedule(refreshTask, 0, 1000);
    }

    private String vpnStatusText()
    {
        String service_status;
        // INIT and RECONNECTING share the connecting text; any other status gives an empty string.
        switch (vpnClient.getVpnStatus())
        {
            case VPN_STATUS_CONNECTED:
            service_status = getString(R.string.svpn_status_online_another);
            break;
        case VPN_STATUS_INIT:
        case VPN_STATUS_RECONNECTING:
            service_status = getString(R.string.svpn_status_connecting_another);
            break;
        case VPN_STATUS_DISCONNECTED:
            service_status = getString(R.string.svpn_status_offline_another);
            break;
        case VPN_STATUS_EXIT:
            service_status = getString(R.string.svpn_status_exit_another);
            break;
        default:
            service_status = "";
            break;
        }
        return service_status;
    }

    private String trafficText()
    {
        String traffic;
        ClientInfo clientInfo = null;
        if(null != timeQryService)
        {
            clientInfo = timeQryService.getClientInfo();
        }
        if (null == clientInfo){
        	traffic =  "0.0B";
        }
        else{
            // The "###.00" pattern always shows two decimals, e.g. 1536 bytes gives 1.5 and prints
            // "1.50KB".
            DecimalFormat format = new DecimalFormat("###.00");
            long totalFlow = clientInfo.rxBytes + clientInfo.txBytes;
            // Thresholds are strict, so exactly 1024 bytes falls through to the byte branch and
            // prints "1024.0B".
            if (totalFlow > 1024 * 1024 * 1024){
            	traffic = format.format((float)totalFlow / (1024 * 1024 * 1024)) + "GB";
            }
            else{
                if (totalFlow > 1024 * 1024){
                	traffic = format.format((float)totalFlow / (1024 * 1024)) + "MB";
                }
                else{
                    if (totalFlow > 1024){
                    	traffic = format.format((float)totalFlow / 1024) + "KB";
                    }
                    else{
                    	traffic = (float)totalFlow + "B";
                    }
                }
            }
        }
        return traffic;
    }

    private String durationText() {//通过计算取整，得出小时、分和秒

        int sec = 0;
        if (null != timeQryService) {
            // Converts the service's millisecond time to whole seconds, and stays at 0 while no
            // service is bound.
            sec = (int)(timeQryService.getServerTime()/1000);
        }

        String strSec;
        int hour = sec / 3600; // 得到小时(得到差值取整)
        int mimute = (sec % 3600) / 60; // 得到分钟（得到差值取余数整除）
        sec = ((sec % 3600) % 60); // 得到秒钟
        // 格式化输出。如果输出只有1位时，前面要补0
        String hourStr = hour == 0 ? "00"
                : (hour < 10 ? "0" + hour : hour + "");
        String mimuteStr = mimute == 0 ? "00"
                : (mimute < 10 ? "0" + mimute : mimute + "");
        strSec = sec == 0 ? "00" : (sec < 10 ? "0" + sec : sec + "");
        // Each part is zero-padded to two digits, e.g. 3725 s is 1 h 2 min 5 s and prints
        // "01:02:05"; 100 or more hours print three digits.
        String duration = String.format("%s:%s:%s", hourStr, mimuteStr, strSec);
        return duration;
    }

    private void updateItem(int index, Map<String, Object> map)
    {
        // Skips indexes that are not present in the list and redraws through the list's
        // SimpleAdapter.
        if (stateItems.size() > index)
        {
            stateItems.set(index, map);
            ((SimpleAdapter) stateListView.getAdapter()).notifyDataSetChanged();
        }
    }
}
