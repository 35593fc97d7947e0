/*
 * Applies a location-based fence policy. applyConfig parses the server dictionary into a
 * GeoFencePolicy and posts checkRunnable on a main-thread handler. requestLocation then asks
 * LocationManager for a fix, and onLocation classifies the fix as inside or outside, stores that
 * through CaptureStateHelper, broadcasts a location update and schedules the next check after the
 * policy interval. GeoFenceCheckTask and GeoFenceCheckReceiver re-enter through requestLocation,
 * and the location listener re-enters through onLocation. Policy changes and checks happen under
 * lock, which GeoFenceCheckReceiver also takes to clear lastPolicy. checkPermission answers mode
 * queries from the persisted enable flag, the stored inside state and the persisted fence index.
 */
package com.garsadex.vpn.client.service.mdm.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garsadex.vpn.client.service.utils.CaptureStateHelper;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.plist.ConfigItem;
import com.garsadex.vpn.client.service.utils.plist.PlistArray;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;

public class GeoFenceOperation extends DevicePolicyOperation {
    /**
     * Single shared instance, created eagerly. The constructor is private, so getInstance is the
     * only way to reach it.
     */
    private static GeoFenceOperation instance = new GeoFenceOperation();

    private volatile GeoFencePolicy policy;
    /**
     * Inside state captured at the last broadcast. onLocation compares the new result with it to
     * suppress repeat broadcasts.
     */
    private volatile boolean lastInside = false;
    /**
     * Id of the outstanding LocationManager request, or -1 when none was obtained. It is cancelled
     * before each new request and in stopCheck.
     */
    private int requestId = -1;
    private boolean testMode = false;

    final Object lock = new Object();
    /**
     * Runs checkRunnable on the main thread, so periodic checks and their delays are queued on the
     * main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    //标记是否停止
    private volatile boolean stopped = false;
    /**
     * elapsedRealtime of the last fix that arrived. It stays 0 until one does, so before the first
     * fix the reuse window in onLocation is measured from boot.
     */
    private volatile long lastLocationTime = 0L;

    //位置开关状态监听器
    private BroadcastReceiver locationStateReceiver = new GeoFenceStateReceiver(this);
    //手动触发位置策略的监听器
    private BroadcastReceiver checkReceiver = new GeoFenceCheckReceiver(this);
    //上次广播时的策略，用于对比
    volatile GeoFencePolicy lastPolicy;
    /**
     * Listener that feeds each fix or error back into onLocation.
     */
    LocationCallback locationCallback = new GeoFenceLocationListener(this);

    /**
     * Kept as one instance so that removeCallbacks can drop a pending check before a new one is
     * posted.
     */
    Runnable checkRunnable = new GeoFenceCheckTask(this);

    private GeoFenceOperation() {
    }

    public static GeoFenceOperation getInstance() {
        return instance;
    }

    @Override
    public void attach(Context context, DesktopModeCallback callback) {
        super.attach(context, callback);

        //初始化定位管理
        LocationManager.getInstance().init(context);

        //注册位置信息开关监听器
        IntentFilter filter = new IntentFilter("android.location.PROVIDERS_CHANGED");
        context.registerReceiver(locationStateReceiver, filter);
        //注册手动触发位置策略的监听器
        IntentFilter checkFilter = new IntentFilter("com.garsadex.vpn.client.mdm.action.DO_CHECK_GEOFENCE");
        // From API 33 an app-internal action needs the not-exported flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(checkReceiver, checkFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(checkReceiver, checkFilter);
        }
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        // Cleared first so checkPermission returns 0 until a later parsePolicy enables the flag
        // again, whatever the in-memory policy still holds.
        EMMPrefs.putBoolean(context, "key.boolean.GEO_FENCE_POLICY_ENABLE", false);
        // stop must follow attach, because unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        getAppContext().unregisterReceiver(locationStateReceiver);
        getAppContext().unregisterReceiver(checkReceiver);
        // Cancels the pending request and check, and sets stopped so that a late location callback
        // returns without touching state.
        stopCheck();
        // Clears the inside flag and broadcasts, so listeners see the device as outside once the
        // policy stops.
        applyOutside();
        GeoTrackOperation.getInstance().stop();
        super.stop();
    }

    /**
     * 应用位置策略配置
     */
    @Override
    public boolean applyConfig(PlistDict config, boolean resetOnly) {
        // Replacing the policy and clearing stopped happen under the same lock that
        // requestLocation and onLocation hold while they read policy.
        synchronized (lock) {
            stopped = false;
            policy = parsePolicy(config);
            // An illegal config is still reported as applied by returning true. Only the inside
            // state is reset to outside and broadcast.
            if (policy == null) {
                Log.logError("DPMGeoFence", "loction policy is Illegal!");
                applyOutside();
                return true;
            } else if (!policy.enabled){
                Log.logInfo("DPMGeoFence", "disable loction policy");
                applyOutside();
                return true;
            } else if (policy.fences == null || policy.fences.isEmpty()) {
                Log.logInfo("DPMGeoFence", "No any geofence info.");
                applyOutside();
                return true;
            }
        }
        // An enabled policy with fences also tracks the position at its LocationInterval.
        GeoTrackOperation.getInstance().start(context);
        //启动位置策略检测
        String baiduApikey = EMMPrefs.getStringOrNull(context, "key.string.BAIDU_MAP_APIKEY");
        // By this point GeoTrackOperation has already been started. A missing key returns false
        // without scheduling a fence check.
        if (baiduApikey == null || baiduApikey.isEmpty()) {
            Log.logError("DPMGeoFence", "get baidu apikey error");
            return false;
        }
        // The first check runs on the main thread through requestLocation, which repeats the
        // enable and key checks under lock.
        handler.post(checkRunnable);
        return true;
    }

    /**
     * 解析位置策略
     */
    private GeoFencePolicy parsePolicy(PlistDict config) {
        // Returns null for illegal input, a policy without fences when none are given, and a
        // filled policy otherwise. The persisted enable flag is written as a side effect even when
        // null is returned later on.
        GeoFencePolicy newPolicy = new GeoFencePolicy(this);

        //判断位置策略是采用老的还是新的下发格式
        int geoFenceEnable = NsUtils.getInt(config, "EnableGeoFence", -1);
        Log.logDebug("DPMGeoFence", "GeoFencePolicyEnable: " + geoFenceEnable);

        // -1 is the default passed to getInt, so it means EnableGeoFence was absent. That selects
        // the old single-fence format, built from LocationSettings and LocationInfo.
        if (geoFenceEnable == -1){
            //老格式处理
            int locationSettings = NsUtils.getInt(config, "LocationSettings", -1);
            if (locationSettings < 0){
                Log.logError("DPMGeoFence", "get LocationSettings from policy error!");
                return null;
            }
            //设备使能标记位
            boolean locationEnabled = (locationSettings & 1) != 0;
            if (!locationEnabled) {
                Log.logInfo("DPMGeoFence", "disable location policy");
                //设备使能信息持久化
                EMMPrefs.putBoolean(context, "key.boolean.GEO_FENCE_POLICY_ENABLE", false);
                newPolicy.enabled = false;
            } else {
                Log.logInfoFormat("DPMGeoFence", "enable location policy,settings:%d", locationSettings);
                //设备使能信息持久化
                EMMPrefs.putBoolean(context, "key.boolean.GEO_FENCE_POLICY_ENABLE", true);
                newPolicy.enabled = true;
            }

            //提取电子围栏信息
            String locationInfo = NsUtils.getString(config, "LocationInfo");
            if (locationInfo.equals("")) {
                Log.logInfo("DPMGeoFence", "There is not locationInfo in policy");
                // Returned without reading LocationInterval, so intervalMs stays 0. applyConfig
                // then treats the empty fence list as outside.
                return newPolicy;
            }

            //解析电子围栏信息
            GeoFenceArea area = parseArea(locationInfo);
            if (area == null) {
                Log.logError("DPMGeoFence", "the location info is illegal!");
                return null;
            }

            //老格式仅支持一个围栏

            GeoFence fence = new GeoFence(this);
            fence.area = area;
            // The whole mask is kept so that checkPermission can test mode bits against it.
            fence.settings = locationSettings;
            fence.enabled = ((locationSettings & 1) == 1);
            newPolicy.fences.add(fence);

        } else {
            //新格式处理
            int serverEnable = geoFenceEnable;
            // New format: EnableGeoFence must be exactly 0 or 1, and any other value makes the
            // whole policy illegal.
            if (serverEnable == 0){
                Log.logInfo("DPMGeoFence", "disable location policy");
                //设备使能信息持久化
                EMMPrefs.putBoolean(context, "key.boolean.GEO_FENCE_POLICY_ENABLE", false);
                newPolicy.enabled = false;
            } else if (serverEnable == 1) {
                Log.logInfo("DPMGeoFence", "enable location policy");
                //设备使能信息持久化
                EMMPrefs.putBoolean(context, "key.boolean.GEO_FENCE_POLICY_ENABLE", true);
                newPolicy.enabled = true;
            } else {
                    Log.logError("DPMGeoFence", "the value of EnableGeoFence is illegal!");
                    return null;
            }
            //提取电子围栏信息（支持多个）
            newPolicy.fences = parseFences(config);
            if (newPolicy.fences == null || newPolicy.fences.isEmpty()) {
                Log.logInfo("DPMGeoFence", "the geofence info is empty!");
                return newPolicy;
            }
        }

        // A disabled policy is returned without an interval, so its intervalMs stays 0.
        if (newPolicy.enabled){
            //位置信息上报周期
            int reportInterval = NsUtils.getInt(config, "LocationInterval");
            if (reportInterval == 0) {
                Log.logError("DPMGeoFence", "get LocationInterval from policy error!");
                return null;
            } else {
                Log.logInfoFormat("DPMGeoFence", "locationInterval:%d",
                        reportInterval);
                // Converts seconds to milliseconds: a LocationInterval of 60 gives 60000.
                newPolicy.intervalMs = reportInterval * 1000;
            }
        }
        return newPolicy;
    }

    private ArrayList<  GeoFence > parseFences(PlistDict config) {
        ArrayList<  GeoFence > fences = new ArrayList<GeoFence>();
        // Anything other than an array under GeoFenceInfo yields an empty list, including a
        // missing key, where the empty ConfigItem default is returned.
        Object value = config.getValue("GeoFenceInfo", new ConfigItem[0]);
        if (!(value instanceof PlistArray)) {
            return fences;
        }
        PlistArray array = (PlistArray) value;
        ConfigItem[] items = array.getItems();
        for (ConfigItem item : items){
            GeoFence fence = new GeoFence(this);
            PlistDict dict = (PlistDict)item;
            long geoSettings = NsUtils.getInt(dict, "LocationSettings", -1);
            GeoFenceArea tmpArea = parseArea(NsUtils.getString(dict, "LocationInfo"));
            // An entry with an unparsable area, or without LocationSettings (the -1 default), is
            // skipped. The list can therefore be shorter than the array, and the stored fence
            // index refers to positions in this parsed list.
            if (tmpArea == null || geoSettings == -1){
                Log.logError("DPMGeoFence", "This locationInfo is Illegal! Read next locationInfo.");
                continue;
            }
            fence.settings = geoSettings;
            fence.area = tmpArea;
            fence.enabled = ((geoSettings & 1L) == 1L);
            Log.logDebug("DPMGeoFence", "add geoFence: " + fence);
            fences.add(fence);
        }
        return fences;
    }

    /**
     * Parses "type|radius|(longitude,latitude)", and only type 1, a circle, is supported. For
     * "1|500|(116.4,39.9)" it builds a CycleArea with radius 500, longitude 116.4 and latitude
     * 39.9. It returns null on empty input, an unknown type or any parse error.
     */
    private GeoFenceArea parseArea(String location) {
        GeoFenceArea area = null;
        if (null == location || location.equals("")) {
            Log.logError("DPMGeoFence", "location is invalid!");
            return area;
        }
        String[] mapLocation = location.split("\\|");
        if (null == mapLocation) {
            Log.logError("DPMGeoFence", "the location info is illegal!");
        } else {
            //判断围栏类型
            switch (mapLocation[0]) {
                case "1":
                    //圆形区域
                    try {
                        double radius = Double.parseDouble(mapLocation[1]);
                        // 用正则去除多余的‘(’‘)’
                        String[] longAndLat = mapLocation[2].split(",");
                        // Only one leading "(" and one trailing ")" are removed, so "(116.4,39.9)"
                        // becomes "116.4" and "39.9".
                        longAndLat[0] = longAndLat[0].replaceFirst("^\\(", "");
                        longAndLat[1] = longAndLat[1].replaceFirst("\\)$", "");
                        double longitude = Double.parseDouble(longAndLat[0]);
                        double latitude = Double.parseDouble(longAndLat[1]);
                        area = new CycleArea(this, radius, longitude, latitude);
                    } catch (Exception e) {
                        Log.logErrorFormat("DPMGeoFence", "locationInfo format is error," +
                                "value:%s", location);
                    }
                    break;
                default:
                    Log.logErrorFormat("DPMGeoFence", "unsuport area format:%s!", mapLocation[0]);
                    break;
            }
        }
        return area;
    }

    /**
     * Once stopped is set, requestLocation refuses new requests and onLocation ignores late
     * results, until applyConfig clears the flag.
     */
    private void stopCheck() {
        LocationManager.getInstance().cancelTask(requestId);
        handler.removeCallbacks(checkRunnable);
        synchronized (lock) {
            stopped = true;
        }
    }

    /**
     * Called from GeoFenceCheckTask and GeoFenceCheckReceiver. It returns true only when
     * LocationManager gives an id other than -1, and the whole method runs under lock, so it
     * cannot overlap onLocation's processing.
     */
    final boolean requestLocation() {
        synchronized (lock) {
            if (stopped) {
                Log.logError("DPMGeoFence", "location policy check is not stated");
                return false;
            }

            //检查策略合法性
            if (policy == null) {
                Log.logError("DPMGeoFence", "apply loction policy , but policy modal is null");
                return false;
            }

             //检查策略使能
            if (!policy.enabled) {
                Log.logInfo("DPMGeoFence", "the geofence policy is disable");
                return false;
            }

             //获取百度APIKEY
            String baiduApikey = EMMPrefs.getStringOrNull(context, "key.string.BAIDU_MAP_APIKEY");
            //测试模式，使用非法ApiKey
            if (testMode) {
                baiduApikey = "JKJ*&K";
            }
            if (baiduApikey == null || baiduApikey.isEmpty()) {
                Log.logError("DPMGeoFence", "get baidu apikey error");
                return false;
            }

             //取消之前的位置操作
            Log.logDebug("DPMGeoFence", "get location to apply loction policy");
            // The previous request and any pending check are dropped, so the new request replaces
            // the old one and a delayed check does not fire on top of it.
            LocationManager.getInstance().cancelTask(requestId);
            handler.removeCallbacks(checkRunnable);
            requestId = LocationManager.getInstance().requestLocation(locationCallback, baiduApikey);
            // No retry is scheduled on failure, so the cycle resumes only when something calls
            // requestLocation again.
            if (requestId == -1) {
                Log.logError("DPMGeoFence", "LocationManageCenter get location error");
                return false;
            }
            return true;
        }
    }

    /**
     * Records what is about to be announced, namely the policy snapshot and the stored inside
     * state, so onLocation can skip the next broadcast when neither changes. Callers must set the
     * inside state through CaptureStateHelper before calling this method.
     */
    private void broadcastPolicy() {
        if (policy != null) {
            // Object.clone is shallow, so the snapshot shares the fence list but keeps its own
            // enabled, intervalMs and validIndex values.
            lastPolicy = (GeoFencePolicy) policy.clone();
        }
        lastInside = CaptureStateHelper.isInside(getAppContext());
        Intent intent = new Intent("com.garsadex.vpn.client.service.action.LOCATION_UPDATE");
        getAppContext().sendBroadcast(intent);
        Log.logDebug("DPMGeoFence", "broadcast location policy");
    }

    private void applyInside() {
        CaptureStateHelper.setInside(getAppContext(), true);
        broadcastPolicy();
    }

    private void applyOutside() {
        CaptureStateHelper.setInside(getAppContext(), false);
        broadcastPolicy();
    }

    /**
     * 位置信息上报回调
     */
    void onLocation(BaiduLocation location) {
        // A pending check is dropped first, so the reschedule at the end leaves a single delayed
        // check.
        handler.removeCallbacks(checkRunnable);

        int location_interval;
        //场景1：刚好停止了位置策略检测
        synchronized (lock) {
            // Scenarios 1 to 4 return before the reschedule at the end, so periodic checking
            // pauses until applyConfig or another requestLocation call starts it again.
            if (stopped) {
                return;
            }
            Log.logDebug("DPMGeoFence", "has get location and start hand loc policy!");

            //场景2：策略对象为空
            if (policy == null) {
                Log.logError("DPMGeoFence", "policy modal is null, can not apply location policy");
                // Broadcasts the stored inside state unchanged instead of resetting it.
                broadcastPolicy();
                return;
            }

            //场景3：策略未使能
            if (!policy.enabled) {
                Log.logInfo("DPMGeoFence", "disable geo policy");
                applyOutside();
                return;
            }

            //场景4: 策略中围栏区域无效
            if (policy.fences == null || policy.fences.isEmpty()) {
                Log.logError("DPMGeoFence", "policy area is error, can not apply location policy");
                broadcastPolicy();
                return;
            }

            //场景5：获取到用户的位置，启动相关策略
            location_interval = policy.intervalMs;
            Log.logDebug("DPMGeoFence", "interval:"+location_interval);
            if (null == location) {
                Log.logError("DPMGeoFence", "get location error");
                long currTime = SystemClock.elapsedRealtime();
                //周期无效时默认使用5分钟
                long reuseInterval = location_interval <= 0 ? 1000L * 60 * 5 : location_interval;
                if ((currTime - lastLocationTime) < reuseInterval * 2L) {
                    //重复使用之前的位置信息
                    Log.logDebug("DPMGeoFence", "reuse old location");
                    broadcastPolicy();
                } else {
                    //超过两个周期未获取到位置，视为检测失败
                    Log.logDebug("DPMGeoFence", "is error maxtimes , so clear loction policy");
                    applyOutside();
                }
            } else {
                Log.logDebug("DPMGeoFence", "get location by baidu map SDK -- " + "latitude:"
                        + location.latitude + " longitude:" + location.longitude);
                // Stamped on every fix that arrives, whatever simulateLocation later returns.
                lastLocationTime = SystemClock.elapsedRealtime();
                //对位置信息进行模拟
                location = LocationSimulator.simulateLocation(location);
                Log.logInfo("DPMGeoFence", "get location from location file -- " + "latitude:"
                        + location.latitude + " longitude:" + location.longitude);

                // This call also updates policy.validIndex and the persisted index. A move from
                // one fence to another therefore makes policy.equals(lastPolicy) false and forces
                // a broadcast.
                boolean currentInside = policy.checkLocation(location);
                // Nothing is stored or broadcast when the policy compares equal to the last
                // snapshot and the inside state is the same.
                if (lastPolicy != null && policy.equals(lastPolicy)
                        && lastInside == currentInside) {
                    //如果策略未变化，并且位置在内外区域一致，则不再广播
                    Log.logInfo("DPMGeoFence", "loc policy not change and location inside " +
                            "and outside same as old");
                } else if (currentInside) {
                    Log.logInfo("DPMGeoFence", "current location is inside location policy area");
                    applyInside();
                } else {
                    Log.logInfo("DPMGeoFence", "current location is outside location policy area");
                    applyOutside();
                }
            }
        }

        Log.logInfoFormat("DPMGeoFence", "delay check loction, time:%d!", location_interval);
        // Posted outside the lock. With intervalMs 60000 the next check starts one minute later,
        // and an interval of 0 schedules nothing.
        if (location_interval > 0) {
            handler.postDelayed(checkRunnable, location_interval);
        }
    }

    /**
     * Report interval of the enabled policy, 0 without one; GeoTrackOperation tracks with it.
     */
    final int getReportIntervalMs() {
        // Reads the volatile field once, so enabled and intervalMs come from the same policy even
        // if applyConfig swaps it in the meantime.
        GeoFencePolicy current = policy;
        return (current != null && current.enabled) ? current.intervalMs : 0;
    }

    /**
     * 该策略对外暴露的权限判断接口
     */
    protected int checkPermission(int mode) {
        // 检查电子围栏使能
        boolean geoPolicyEnable = EMMPrefs.getBooleanOrFalse(getAppContext(), "key.boolean.GEO_FENCE_POLICY_ENABLE");
        Log.logDebug("DPMGeoFence", "GeoFencePolicy enable:" + geoPolicyEnable);
        // Returns 0 when the fence policy does not decide, 1 when the current fence's settings
        // include mode, and 2 when they do not.
        if (!geoPolicyEnable){
            //未使能策略，不更新结果
            return 0;
        }

        if (policy == null){
            Log.logError("DPMGeoFence", "The policy modal is null!");
            return 0;
        }

        if (policy.fences == null || policy.fences.isEmpty()){
            Log.logInfoFormat("DPMGeoFence", "GeoFence list is empty");
            return 0;
        }
        // 判断用户位置是否在围栏内
        boolean inside = CaptureStateHelper.isInside(getAppContext());
        Log.logDebug("DPMGeoFence", "now location wheather inside:" + inside);

        if (!inside){
            return 0;
        }

        // 在围栏中，从本地获取当前所在围栏的下标
        int index = policy.loadValidIndex();
        if (index < 0) {
            Log.logError("DPMGeoFence", "GeoFences index is illegal! " +
                    "set outside geofence");
            return 0;
        }

        Log.logDebug("DPMGeoFence", "MODE:" + mode + " valid geofence index:" + index +
                " settings:" + policy.fences.get(index).settings);
        // 判断该围栏的配置是否包含当前模式
        long settings = policy.fences.get(index).settings;
        // Any shared bit grants permission: settings 5 (binary 101) with mode 4 returns 1, and
        // with mode 2 returns 2.
        boolean permission = (((settings & mode) != 0) ? true : false);
        if (!permission) {
            Log.logDebug("DPMGeoFence", "PERSIMISION OFF");
            return 2;
        } else {
            Log.logDebug("DPMGeoFence", "PERSIMISION ON");
            return 1;
        }
    }
}
