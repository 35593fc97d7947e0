/*
 * Loads the VPN config, then the RC list, then the app list on a background thread, caching each
 * one in PrefsStore once it is accepted. It reports INIT_SUCCESS or INIT_FAILURE to an
 * AuthCallback, which may be null. The firstLogin flag from AuthOptions is passed to every loader.
 * When firstLogin is false, the controller also applies its settings and custom logo. On
 * completion it clears the controller's initVpnConfigTask field, and a cancel is reported through
 * onCancel instead of onResult.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.os.AsyncTask;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.model.svpn.InitState;
import com.garsadex.vpn.client.service.appstore.AppInfoUtils;
import com.garsadex.vpn.client.service.appstore.AppServiceHub;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.cache.VpnConfigLoader;
import com.garsadex.vpn.client.service.setting.ResourceManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.ResourceStrings;
import com.garsadex.vpn.client.service.utils.logger.Log;

class InitVpnConfigTask extends AsyncTask<Void, Integer, InitState> {
    final AuthTaskManager controller;

    InitVpnConfigTask(AuthTaskManager controller, AuthOptions options, AuthCallback listener) {
        this.controller = controller;
        this.firstLogin = options.isEnabled();
        this.listener = listener;
    }
    private boolean firstLogin;
    private AuthCallback listener;

    private SystemConfiguration settings = SystemConfiguration.getInstance();
    private PrefsStore vpnStore = PrefsStore.getInstance();

    private Object vpnConfig;
    private Object rcList;
    private String appList;

    @Override
    protected void onPreExecute() {
        if(listener != null)
           listener.onStart(AuthTaskType.TYPE_INIT_VPN_CONFIG);
    }

    @Override
    protected InitState doInBackground(Void ... params) {
        return runInit(params);
    }

    protected InitState runInit(Void ... params) {
        // This runs on the worker thread, unlike onStart and onResult.
        if(listener != null )
        listener.onRunning(AuthTaskType.TYPE_INIT_VPN_CONFIG);
        try {
	        // Cancellation is checked before each step and after the last one, so a cancel stops
	        // the sequence at the next boundary and yields INIT_FAILURE.
	        if (isCancelled())
	            return InitState.INIT_FAILURE;
	
	        //请求vpn config
	        vpnConfig = VpnConfigLoader.getInstance().loadConfig(firstLogin);
	        // The config text is cached only after settings.load accepts it, and a rejected config
	        // fails the whole task.
	        if(!settings.load(3, (String)vpnConfig)){
	        	Log.logAssert("AuthTaskManager",ResourceStrings.getString(R.string.opt_auth_request_vpn_config_fail));
	        	return InitState.INIT_FAILURE;
	        }else{
	        	// Removes everything from the first TicketEnable opening tag through the last
	        	// TicketLoginCode closing tag, because the middle pattern is greedy. Only the
	        	// cached copy is filtered; settings already received the full text.
	        	String filteredConfig = ((String)vpnConfig).replaceAll("(<TicketEnable)\\S*[\\n\\t\\r \\S]*(</TicketLoginCode>)","");
	        	vpnStore.setVpnConfig(filteredConfig);
	        }
	
	        if (isCancelled())
	            return InitState.INIT_FAILURE;
	
	        //请求RC列表
	        rcList = VpnConfigLoader.getInstance().loadRcList(firstLogin);
	        if(!ResourceManager.getInstance().load((String)rcList)){
	        	Log.logAssert("AuthTaskManager", ResourceStrings.getString(R.string.opt_auth_request_rclist_fail));
	        	return InitState.INIT_FAILURE;
	        }else{
	        	vpnStore.setVpnRcList(rcList);
	        }
	
	
	        if (isCancelled())
	            return InitState.INIT_FAILURE;
	
			appList = AppServiceHub.getInstance().getAppList().getAppListJson(firstLogin);
			// Unlike the config and the RC list, an invalid app list is only logged and does not
			// fail the task.
			if (AppServiceHub.getInstance().getAppList().isValidAppList(appList)){
	        	vpnStore.setVpnAppList(appList);
	        	AppInfoUtils.refreshAppInfo();
			} else {
				Log.logAssert("AuthTaskManager", ResourceStrings.getString(R.string.opt_appstore_request_app_list_fail));
			}
	
	        if (isCancelled())
	            return InitState.INIT_FAILURE;

            if (!firstLogin) {
                controller.applySettings();
                controller.applyCustomLogo();
            }

	        Log.logAssert("AuthTaskManager", ResourceStrings.getString(R.string.opt_auth_init_vpn_task_success));
        } catch (Exception e) {
            Log.logErrorThrowable("AuthTaskManager", "do Init vpn config fail.", e);
            Log.logInfo("AuthTaskManager", "Init task fail");
            Log.logAssert("AuthTaskManager", ResourceStrings.getString(R.string.opt_auth_init_vpn_task_fail));
         
            return InitState.INIT_FAILURE;
        }
        return InitState.INIT_SUCCESS;
    }

    @Override
    protected void onPostExecute(InitState initState) {
        onInitResult(initState);
    }

    /**
     * 初始化任务成功或失败结束后调用
     */
    protected void onInitResult(InitState initState) {
        // Clears the controller's reference under the task's lock in both branches, so a finished
        // task is no longer tracked. A cancelled task reports onCancel and skips onResult.
        synchronized (this) {
            if(isCancelled()){
                controller.initVpnConfigTask = null;
                if(listener != null)
                    listener.onCancel(AuthTaskType.TYPE_INIT_VPN_CONFIG);
                return;
            }
            controller.initVpnConfigTask = null;
        }

        if(listener != null) {
            listener.onResult(AuthTaskType.TYPE_INIT_VPN_CONFIG, new AuthParam(initState));
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.logInfo("AuthTaskManager", "Init task has cancelled");
        if(listener != null)
            listener.onCancel(AuthTaskType.TYPE_INIT_VPN_CONFIG);
    }
}
