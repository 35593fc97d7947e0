/*
 * Loads VPN settings off the UI thread while dialog 1 is shown. The result code, 0, 1 or 2, then
 * decides how ResourceTabActivity sets itself up. onPreExecute and onPostExecute run on the UI
 * thread, and initVpnConfig runs on a worker thread. A successful online load also fills the
 * single-sign-on items, saves the twfid settings and applies the logo options before returning.
 */
package com.garsadex.vpn.client.phone;

import android.os.AsyncTask;

import com.garsadex.vpn.client.service.cache.VpnConfigLoader;
import com.garsadex.vpn.client.service.connection.ResourceVisitor;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SsoManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 *
 * 异步初始化任务
 */
class ResourceInitTask extends AsyncTask<Void, Void, Integer> {
    final ResourceTabActivity activity;

    ResourceInitTask(ResourceTabActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return initVpnConfig(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onInitResult(result);
    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(1);
    }

    /**
     * 返回值：0 初始化失败，1 在线初始化成功，2 离线登录
     */
    protected Integer initVpnConfig(Void... params) {
        int initResult = 0;
        try {
            // An offline login loads only the recent resources and never reads the config, so it
            // cannot produce result 0 unless loadRecent throws.
            if (SettingManager.getInstance().isOfflineLogin()) {
                /**离线登录时加载最近资源*/
                ResourceManager.getInstance().loadRecent();
                initResult = 2;
            } else {
                // The config and the resource list are cast to String. A null value leaves the
                // result at 0, and a non-String value throws ClassCastException, which the catch
                // below also turns into 0.
                Object config = VpnConfigLoader.getInstance().getConfig();
                if (config != null
                        && SystemConfiguration.getInstance().load(
                                3, (String) config)) {
                    Object rcList = VpnConfigLoader.getInstance().getRcList();
                    if (rcList != null
                            && ResourceManager.getInstance().load((String) rcList)) {
                        /** 加载单点登录信息*/
                        SsoManager.getInstance().loadSsoItems();
                        /** 保存Twfid*/
                        activity.saveTwfidSettings();
                        /***初始化界面定制选项*/
                        activity.initCustomLogoConfig();

                        initResult = 1;
                    }
                }
            }
        } catch (Exception e) {
            Log.logError("ResourceTabActivity",
                    "do Init vpn config fail, " + e.getMessage());
            initResult = 0;
        }
        return initResult;
    }

    protected void onInitResult(Integer initResult) {
        // When the activity is finishing, the method returns before anything is done, so dialog 1
        // is not removed either.
        if (activity.isFinishing()) {
            return;
        }
        // initFinished is set before any policy update, so a service that connects later finds it
        // and updates the policy itself in VpnServiceConnection.
        activity.initFinished = true;
        // Results 0 and 2 update the policy here, before the twfid.logout check. Result 1 updates
        // only at the end of case 1, after that check.
        if (initResult != 1 && activity.serviceBound) {
            activity.updateNetPolicy();
        }
        activity.removeDialog(1);

        // twfid.logout 为 true 时不做其他任何处理
        if ((Boolean)SettingManager.getInstance().getSetting(
            "twfid.logout", Boolean.valueOf(true))) {
            return;
        }

        switch (initResult) {
            case 0:
                activity.showDialog(2);
                break;
            case 1:
                activity.startTimeQueryService();
                ResourceVisitor.probePptp();
                activity.handlePswStrategy();
                activity.initTabs();
                activity.openUploadShare();
                activity.initLocalFileStorage();
                if (activity.serviceBound) {
                    activity.updateNetPolicy();
                }
                break;
            case 2:
                activity.initTabs();
                activity.openUploadShare();
                break;
            default:
                break;
        }
    }
}
