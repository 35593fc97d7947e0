package com.garsadex.vpn.client.service.mdm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteCallbackList;
import android.text.TextUtils;

import com.garsadex.vpn.client.phone.remote.operation.RemoteOperationUtil;
import com.garsadex.vpn.client.provider.AppAccessProvider;
import com.garsadex.vpn.client.provider.AppRule;
import com.garsadex.vpn.client.service.appstore.StoreAppInfo;
import com.garsadex.vpn.client.service.appstore.AppReporter;
import com.garsadex.vpn.client.service.appstore.ReportItem;
import com.garsadex.vpn.client.service.mdm.operation.CallAuditPolicy;
import com.garsadex.vpn.client.service.mdm.operation.MdmDatabase;
import com.garsadex.vpn.client.service.mdm.operation.SmsAuditPolicy;
import com.garsadex.vpn.client.service.mdm.settings.MdmInfo;
import com.garsadex.vpn.client.service.mdm.settings.MdmListener;
import com.garsadex.vpn.client.service.mdm.settings.MdmSession;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.NsUtils;
import com.garsadex.vpn.client.service.utils.plist.PlistDict;
import com.garsadex.vpn.client.service.utils.plist.PlistParser;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the MDM binder calls. Each listener kind has its own RemoteCallbackList, and most share
 * one lazily registered broadcast receiver that is released when the last listener leaves.
 */
public class MdmManager extends MdmManagerStub {
    public static final String RECEIVER_POLICY_STATUS = "com.garsadex.vpn.client.service.action.POLICY_STATUS";
    public static final String RECEIVER_UNREAD_UPDATE = "com.garsadex.vpn.client.awork.action.ACTION_UNREAD_UPDATE";
    public static final String RECEIVER_NEW_NOTIFY = "com.garsadex.vpn.client.awork.action.ACTION_NEW_NOITFY";
    public static final String PUSH_NEW_TASK_ACTION = "com.garsadex.action.ACTION_NEW_APP_PUSH";
    private static final String TAG = "MdmManager";
    RemoteCallbackList<MdmUnreadCallback> unreadListeners;
    RemoteCallbackList<NewNotifyCallback> newNotifyListeners;
    RemoteCallbackList<PolicyStatusCallback> policyStatusListeners;
    RemoteCallbackList<SwitchRegionCallback> deviceListeners;
    RemoteCallbackList<GlobalPolicyChangedCallback> operationListeners;
    RemoteCallbackList<NewReportAppCallback> reportListeners;
    RemoteCallbackList<NewAppPushCallback> appPushListeners;
    List<ReportItem> amList = new ArrayList<>();
    List<StoreAppInfo> pendingList = new ArrayList<>();
    private Context context;
    private NewMessageReceiver newNotifyReceiver;
    private UnreadCountReceiver unreadUpdateReceiver;
    private PolicyStatusReceiver policyStatusReceiver;
    private RemoteOperationUtil remoteOperation;
    private RegionChangeListener adminHelper;
    private RegionChangeNotifier syncHelper;
    private AppReporter userSyncHelper;
    private AppReportResultReceiver reportResultReceiver;
    private PushAppListReceiver appPushReceiver;
    private RemoteCallbackList<RootCheckCallback> workAreaListeners;
    private RemoteCallbackList<CommandRespondCallback> commandListeners;

    public MdmManager(Context ctx) {
        this.context = ctx;

        unreadListeners = new RemoteCallbackList<MdmUnreadCallback>();
        newNotifyListeners = new RemoteCallbackList<NewNotifyCallback>();
        policyStatusListeners = new RemoteCallbackList<PolicyStatusCallback>();
        deviceListeners = new RemoteCallbackList<SwitchRegionCallback>();
        operationListeners = new RemoteCallbackList<GlobalPolicyChangedCallback>();
        reportListeners = new RemoteCallbackList<NewReportAppCallback>();
        appPushListeners = new RemoteCallbackList<NewAppPushCallback>();
        remoteOperation = new RemoteOperationUtil();
        adminHelper = new RegionChangeListener(this);
        syncHelper = new RegionChangeNotifier(this);
        userSyncHelper = new AppReporter();

        this.workAreaListeners = new RemoteCallbackList<RootCheckCallback>();
        this.commandListeners = new RemoteCallbackList<CommandRespondCallback>();

    }

    /**
     * If one unregisterReceiver throws, the receivers after it stay registered. The fields are not
     * reset, so later register calls will not register a new receiver. Only the cause is logged,
     * and it may be null.
     */
    public void unregisterReceivers() {
        try {
            if (newNotifyReceiver != null) {
                context.unregisterReceiver(newNotifyReceiver);
            }
            if (unreadUpdateReceiver != null) {
                context.unregisterReceiver(unreadUpdateReceiver);
            }
            if (policyStatusReceiver != null) {
                context.unregisterReceiver(policyStatusReceiver);
            }
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "clear resource fail", e);
        }
    }

    @Override
    public boolean registerMdmEventListener(PolicyStatusCallback l) {
        policyStatusListeners.register(l);
        // One receiver serves all policy-status listeners. It is created on the first registration
        // only.
        if (policyStatusReceiver == null) {
            policyStatusReceiver = new PolicyStatusReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(RECEIVER_POLICY_STATUS);
            context.registerReceiver(policyStatusReceiver, filter);
        }
        // This is sent on every registration, not just the first, so the receiver fires at once.
        // Listeners already registered get it too.
        Intent i = new Intent(RECEIVER_POLICY_STATUS);
        context.sendBroadcast(i);
        return true;
    }

    @Override
    public void unregisterMdmEventListener(PolicyStatusCallback l) {
        policyStatusListeners.unregister(l);
        // beginBroadcast is used here only to count the remaining callbacks. It must always be
        // paired with finishBroadcast, or the next beginBroadcast throws IllegalStateException.
        // Once the count reaches zero the receiver is dropped, and the next registration creates
        // it again.
        if (policyStatusListeners.beginBroadcast() == 0) {
            if (policyStatusReceiver != null) {
                context.unregisterReceiver(policyStatusReceiver);
                policyStatusReceiver = null;
            }
        }
        policyStatusListeners.finishBroadcast();
    }

    @Override
    public List<MdmNotification> listPolicies() {
        return MdmDatabase.getNotifications(context);
    }

    @Override
    public void setPolicyMode(int notification) {
        MdmDatabase.markNotificationRead(context, notification);
    }

    @Override
    public void registerQuotaListener(MdmUnreadCallback listener) {
        unreadListeners.register(listener);
        if (unreadUpdateReceiver == null) {
            unreadUpdateReceiver = new UnreadCountReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(RECEIVER_UNREAD_UPDATE);
            context.registerReceiver(unreadUpdateReceiver, filter);
        }
    }

    @Override
    public void unregisterQuotaListener(MdmUnreadCallback listener) {
        unreadListeners.unregister(listener);
        // Same counting pattern as for policy status. finishBroadcast must follow even when no
        // receiver is unregistered.
        if (unreadListeners.beginBroadcast() == 0) {
            if (unreadUpdateReceiver != null) {
                context.unregisterReceiver(unreadUpdateReceiver);
                unreadUpdateReceiver = null;
            }
        }
        unreadListeners.finishBroadcast();
    }

    @Override
    public int getStatus() {
        return MdmDatabase.getUnreadNotificationCount(context);
    }

    @Override
    public void registerNoticeListener(NewNotifyCallback listener) {
        newNotifyListeners.register(listener);
        if (newNotifyReceiver == null) {
            newNotifyReceiver = new NewMessageReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(RECEIVER_NEW_NOTIFY);
            context.registerReceiver(newNotifyReceiver, filter);
        }
    }

    @Override
    public void unregisterNoticeListener(NewNotifyCallback listener) {
        newNotifyListeners.unregister(listener);
        // When the last notice listener leaves, its receiver is released and the field cleared so
        // a later registration recreates it.
        if (newNotifyListeners.beginBroadcast() == 0) {
            if (newNotifyReceiver != null) {
                context.unregisterReceiver(newNotifyReceiver);
                newNotifyReceiver = null;
            }
        }
        newNotifyListeners.finishBroadcast();
    }

    @Override
    public void setEnabled(boolean enabled) {
        /* do nothing */
    }

    @Override
    public AppRule queryProvider(String callingPackage) {
        return AppAccessProvider.getInstance().queryRule(callingPackage);
    }

    /**
     * Only negative values are rejected; zero passes. rights is not checked.
     */
    private boolean checkTimeArgs(int days, int hours, int mins, int rights) {
        if (days < 0) {
            Log.logWarnFormat(TAG, "days invalid:%d", days);
            return false;
        } else if (hours < 0) {
            Log.logWarnFormat(TAG, "hours invalid:%d", hours);
            return false;
        } else if (mins < 0) {
            Log.logWarnFormat(TAG, "mins invalid:%d", mins);
            return false;
        }
        return true;
    }

    /**
     * This takes two steps. It asks the server for a RightStamp, then builds a plist of days,
     * hours, mins, rights and that stamp and returns it encrypted. Any failure, including an empty
     * stamp, returns null.
     */
    @Override
    public String getPolicyValue(int days, int hours, int mins, int rights) {
        if (!checkTimeArgs(days, hours, mins, rights)) {
            Log.logError(TAG, "args invalid");
            return null;
        }

        PlistDict dict = new PlistDict();
        dict.put("request_type", "reqrights");
        dict.put("mobileid", com.garsadex.vpn.client.service.mdm.settings.MdmManager.getValue("device_id"));
        byte[] buff = NsUtils.toBytes(dict);
        if (null == buff) {
            Log.logError(TAG, "get NSDictionary bytes fail");
            return null;
        }

        byte[] array;
        array = MdmNetworkManager.getInstance().postSyncRequest(buff);
        if (null == array) {
            Log.logError(TAG, "can't get RightStamp");
            return null;
        }

        String stamp = "";
        try {
            PlistDict dict2 = (PlistDict) PlistParser.parse(array);
            stamp = NsUtils.getString(dict2, "RightStamp");
            if (TextUtils.isEmpty(stamp)) {
                Log.logError(TAG, "RightStamp not found in response");
                return null;
            }
            Log.logInfoFormat(TAG, "stamp:%s", stamp);

            PlistDict dict3 = new PlistDict();
            dict3.putInt("days", days);
            dict3.putInt("hours", hours);
            dict3.putInt("mins", mins);
            dict3.putInt("rights", rights);
            dict3.put("stamp", stamp);

            String policy = dict3.toPlistString();
            Log.logInfoFormat(TAG, "policy:%s", policy);

            return CommonUtils.encryptString(policy);
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "parse RightStamp fail", e);
        }
        return null;
    }

    /**
     * Returns -1 if the request cannot be built or no response arrives. Returns 0 if parsing fails
     * or AuditUUID is empty. Otherwise it returns the server's Right value.
     */
    @Override
    public int getIntValue(String callingPackage) {
        PlistDict dict = new PlistDict();
        dict.put("request_type", "auditor_info");
        dict.put("mobileid", com.garsadex.vpn.client.service.mdm.settings.MdmManager.getValue("device_id"));
        dict.put("name", callingPackage);
        byte[] buff = NsUtils.toBytes(dict);
        if (null == buff) {
            Log.logError(TAG, "get NSDictionary bytes fail");
            return -1;
        }

        byte[] array;
        array = MdmNetworkManager.getInstance().postSyncRequest(buff);
        if (null == array) {
            Log.logError(TAG, "can't get rights");
            return -1;
        }

        int stamp = 0;
        try {
            PlistDict dict2 = (PlistDict) PlistParser.parse(array);
            stamp = NsUtils.getInt(dict2, "Right");
            String approvalMobileid = NsUtils.getString(dict2, "AuditUUID");

            // Right is stored before the AuditUUID check, so it is saved even when this method
            // then returns 0.
            EMMPrefs.putInt(context, "key.int.RIGHTS", stamp);
            if (TextUtils.isEmpty(approvalMobileid)) {
                // An empty approver id clears the stored value. addTimeRule then omits audit_uuid
                // from its request.
                EMMPrefs.putString(context, "key.String.APPROVAL_MOBILEID", "");
                stamp = 0;
            } else {
                EMMPrefs.putString(context, "key.String.APPROVAL_MOBILEID", approvalMobileid);
                Log.logInfoFormat(TAG, "stamp:%d", stamp);
                Log.logInfoFormat(TAG, "approvalMobileid:%s", approvalMobileid);
            }
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "get Right fail", e);
            stamp = 0;
        }

        return stamp;
    }

    /**
     * Returns the server's Result, or 0 when the request cannot be built, sent or parsed. Only a
     * Result of 1 stores the rights and times locally.
     */
    @Override
    public int addTimeRule(long starttime, long endtime, int rights, int days,
                           String monitorReason) {
        PlistDict dict = new PlistDict();
        dict.put("request_type", "vacation_apply");
        dict.put("mobileid", com.garsadex.vpn.client.service.mdm.settings.MdmManager.getValue("device_id"));

        dict.putLong("begin_time", starttime);
        dict.putLong("end_time", endtime);
        dict.putInt("req_right", rights);

        // This id is only present after getIntValue has seen a non-empty AuditUUID.
        String approvalMobileid = EMMPrefs.getStringOrNull(context, "key.String.APPROVAL_MOBILEID");
        if (!TextUtils.isEmpty(approvalMobileid)) {
            dict.put("audit_uuid", approvalMobileid);
        }
        dict.put("reason", monitorReason);

        byte[] buff = NsUtils.toBytes(dict);
        if (null == buff) {
            Log.logError(TAG, "get NSDictionary bytes fail");
            return 0;
        }

        byte[] array;
        array = MdmNetworkManager.getInstance().postSyncRequest(buff);
        if (null == array) {
            Log.logError(TAG, "can't get applicationAuthorization");
            return 0;
        }

        int applicationAuthorization = 0;
        try {
            PlistDict dict2 = (PlistDict) PlistParser.parse(array);
            applicationAuthorization = NsUtils.getInt(dict2, "Result");
            String monitorid = NsUtils.getString(dict2, "VacationId");
            // VacationId is stored whatever the Result is, including when it is not 1.
            EMMPrefs.putString(context, "key.String.MONITOR_ID", monitorid);

            Log.logInfoFormat(TAG, "Result:%d", applicationAuthorization);
            Log.logInfoFormat(TAG, "VacationId:%s", monitorid);
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "applicationAuthorization fail", e);
            return 0;
        }

        if (1 == applicationAuthorization) {
            EMMPrefs.putInt(context, "key.int.all.RIGHTS", rights);
            // Stored times are the arguments multiplied by 1000. For example, a starttime of 1,500
            // is stored as 1,500,000. Both are longs, so the multiply does not wrap for realistic
            // values.
            EMMPrefs.putLong(context, "key.String.VACATION_STARTTIME", starttime * 1000);
            EMMPrefs.putLong(context, "key.String.VACATION_ENDTIME", endtime * 1000);
        }

        return applicationAuthorization;
    }

    /**
     * Returns -1 if the request cannot be built or no response arrives. Returns 0 if the response
     * cannot be parsed or anything else throws. Otherwise it returns the server's Result.
     */
    @Override
    public int addRule(String monitorId, int value, String reason) {
        int monitorAuthorization = -1;
        try {
            PlistDict dict = new PlistDict();
            dict.put("request_type", "vacation_audit");
            dict.put("mobileid", com.garsadex.vpn.client.service.mdm.settings.MdmManager.getValue("device_id"));
            dict.put("vacation_id", monitorId);
            dict.putInt("result", value);
            dict.put("audit_reply", reason);

            byte[] buff = NsUtils.toBytes(dict);
            if (null == buff) {
                Log.logError(TAG, "get NSDictionary bytes fail");
                return monitorAuthorization;
            }

            byte[] array;
            array = MdmNetworkManager.getInstance().postSyncRequest(buff);
            if (null == array) {
                Log.logError(TAG, "can't get monitor authorization");
                return monitorAuthorization;
            }

            try {
                PlistDict dict2 = (PlistDict) PlistParser.parse(array);
                monitorAuthorization = NsUtils.getInt(dict2, "Result");
                Log.logInfoFormat(TAG, "monitorResult:%d", monitorAuthorization);
            } catch (Exception e) {
                Log.logErrorThrowable(TAG, "monitor authorization fail", e);
                monitorAuthorization = 0;
            }
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "fail", e);
            return 0;
        }
        return monitorAuthorization;
    }

    /**
     * The argument is sent as codekey. Every failure, including a parse failure, returns -1. This
     * differs from addRule, which returns 0 when parsing fails.
     */
    @Override
    public int getStringCount(String rights) {
        int stamp = -1;
        try {
            PlistDict dict = new PlistDict();
            dict.put("request_type", "qrcode_authorization_info");
            dict.put("mobileid", com.garsadex.vpn.client.service.mdm.settings.MdmManager.getValue("device_id"));
            dict.put("codekey", rights);

            byte[] buff = NsUtils.toBytes(dict);
            if (null == buff) {
                Log.logError(TAG, "get NSDictionary bytes fail");
                return stamp;
            }

            byte[] array;
            array = MdmNetworkManager.getInstance().postSyncRequest(buff);
            if (null == array) {
                Log.logError(TAG, "get response is null");
                return stamp;
            }

            try {
                PlistDict dict2 = (PlistDict) PlistParser.parse(array);
                stamp = NsUtils.getInt(dict2, "Result");
                Log.logInfoFormat(TAG, "check qrcode get response:%d", stamp);
            } catch (Exception e) {
                Log.logErrorThrowable(TAG, "monitor authorization fail", e);
            }
        } catch (Exception e) {
            Log.logErrorThrowable(TAG, "fail", e);
        }
        return stamp;
    }

    @Override
    public boolean setFlag(boolean sync) {
        // Nothing is sent without a device id. The method returns false before any network call.
        if (TextUtils.isEmpty(com.garsadex.vpn.client.service.mdm.settings.MdmManager.getValue("device_id"))) {
            Log.logInfo(TAG, "empty device_id:" + com.garsadex.vpn.client.service.mdm.settings.MdmManager.getValue("device_id"));
            return false;
        }

        // With sync true nothing is posted. The pending sync is cancelled and true is returned.
        if (sync) {
            Log.logInfo(TAG, "boom,send idle request async");
            MdmNetworkManager.getInstance().cancelPendingSync();
            return true;
        }

        PlistDict request = MdmMessageFactory.createDeviceInfo();
        byte[] buff = NsUtils.toBytes(request);

        // A null response means the post failed. An empty array means the server answered but sent
        // no policy. Only a non-empty body is handed to the worker and returns true.
        byte[] array = MdmNetworkManager.getInstance().postIdleRequest(buff);
        if (null == array) {
            Log.logError(TAG, "boom, send idle request fail");
            return false;
        }

        if (array.length > 0) {
            Log.logInfo(TAG, "boom, policy received");
            MdmWorkerModule.getInstance().processDevicePolicy(array);
            return true;
        }
        Log.logInfo(TAG, "boom,no policy received");
        return false;
    }

    @Override
    public void reset() {
        Log.logInfo(TAG, "sam.taylor, pull global conf");
        MdmNetworkManager.getInstance().sendConfigSyncRequest();
    }

    @Override
    public boolean checkPermission(int action, String info) {
        return remoteOperation.sendScreenshotResult(action, info);
    }

    /**
     * Returns true whatever sendImage does.
     */
    @Override
    public boolean checkAppPermission(int type, String callingPackage, String bundleId) {
        remoteOperation.sendImage(type, callingPackage, bundleId);
        return true;
    }

    @Override
    public void setStatus(int status) {
        adminHelper.updateRegion(status);
    }

    @Override
    public void registerAppListener(SwitchRegionCallback listener) {
        // adminHelper.register runs on every listener registration, and unregister runs on every
        // removal. They are not tied to the first or last listener.
        deviceListeners.register(listener);
        adminHelper.register();
    }

    @Override
    public void unregisterAppListener(SwitchRegionCallback listener) {
        deviceListeners.unregister(listener);
        adminHelper.unregister();
    }

    @Override
    public void registerGlobalPolicyListener(GlobalPolicyChangedCallback listener) {
        operationListeners.register(listener);
    }

    public void refreshSyncState() {
        syncHelper.notifyRegionChanged();
    }

    @Override
    public boolean isEnabledFor(int type) {
        boolean enabled = false;

        // Type 1 queries call audit and type 0 queries SMS audit. Any other value logs an error
        // and returns false.
        if (type == 1) {
            enabled = CallAuditPolicy.getInstance().queryAndReport(false);
        } else if (type == 0) {
            enabled = SmsAuditPolicy.getInstance().queryAndReport(false);
        } else {
            Log.logError(TAG, "Invalid type!");
        }

        return enabled;
    }

    @Override
    public void setAppList(List<StoreAppInfo> apps) {
        this.userSyncHelper.reportInstalledApps(apps);
    }

    @Override
    public void removeAppList(List<String> apps) {
        this.userSyncHelper.reportUninstalledApps(apps);
    }

    /**
     * Returns the live list, not a copy. Changes made by the caller or by this class are seen by
     * both.
     */
    @Override
    public List<ReportItem> getAppInfos() {
        return amList;
    }

    @Override
    public void registerWipeListener(NewReportAppCallback cb) {
        reportListeners.register(cb);
        if (reportResultReceiver == null) {
            // The manager is passed twice, so the receiver gets it in both constructor roles.
            reportResultReceiver = new AppReportResultReceiver(this, this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.garsadex.action.ACTION_NEW_REPORT_RESULT");
            context.registerReceiver(reportResultReceiver, filter);
        }
    }

    @Override
    public void unregisterWipeListener(NewReportAppCallback cb) {
        reportListeners.unregister(cb);
        // Same last-listener release as the other receivers. finishBroadcast must always follow
        // beginBroadcast.
        if (reportListeners.beginBroadcast() == 0) {
            if (reportResultReceiver != null) {
                context.unregisterReceiver(reportResultReceiver);
                reportResultReceiver = null;
            }
        }
        reportListeners.finishBroadcast();
    }

    @Override
    public List<StoreAppInfo> getAppEntries() {
        // Returns the live pending list itself. Callers share it with this class.
        return pendingList;
    }

    @Override
    public void registerTaskListener(NewAppPushCallback cb) {
        appPushListeners.register(cb);
        if (appPushReceiver == null) {
            appPushReceiver = new PushAppListReceiver(this, this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(PUSH_NEW_TASK_ACTION);
            context.registerReceiver(appPushReceiver, filter);
        }
    }

    @Override
    public void unregisterTaskListener(NewAppPushCallback cb) {
        appPushListeners.unregister(cb);
        if (appPushListeners.beginBroadcast() == 0) {
            if (appPushReceiver != null) {
                context.unregisterReceiver(appPushReceiver);
                appPushReceiver = null;
            }
        }
        appPushListeners.finishBroadcast();
    }

    @Override
    public MdmListener getSettingsManager() {
        return MdmSession.getInstance().getListener();
    }

    @Override
    public MdmInfo getSecurityState() {
        return MdmSession.getInstance().getConfig();
    }

    @Override
    public boolean registerAcListener(RootCheckCallback listener) {
        // A null listener is refused. RemoteCallbackList.register returns false if the callback is
        // already registered or the list has been killed.
        if (listener == null || workAreaListeners == null) {
            return false;
        }
        return workAreaListeners.register(listener);
    }

    @Override
    public boolean unregisterAcListener(RootCheckCallback listener) {
        if (listener == null || workAreaListeners == null) {
            return false;
        }
        // Returns false when the callback was not registered.
        return workAreaListeners.unregister(listener);
    }

    /**
     * beginBroadcast and finishBroadcast bracket the loop. A second broadcast started on this list
     * before finishBroadcast throws IllegalStateException.
     */
    void notifyWorkAreaListeners(final int status) {
        int N = workAreaListeners.beginBroadcast();
        // Counts down from N-1 to 0. A callback that throws, such as one whose process has died,
        // is logged and skipped, so the others still get the status.
        for (int i = N; i-- > 0; ) {
            try {
                RootCheckCallback listener = workAreaListeners.getBroadcastItem(i);
                listener.onRootCheckResult(status);
            } catch (Exception e) {
                Log.logErrorThrowable(TAG, "Disallow work area fail. ", e);
            }
        }
        workAreaListeners.finishBroadcast();
    }

    @Override
    public void refresh() {
        MdmService.requestSync(22);
    }

    @Override
    public boolean registerCommandCallback(CommandRespondCallback listener) {
        if (listener == null || commandListeners == null) {
            return false;
        }
        // A null listener is refused. Registering the same callback twice returns false.
        return commandListeners.register(listener);
    }

    @Override
    public boolean unregisterCommandCallback(CommandRespondCallback listener) {
        if (listener == null || commandListeners == null) {
            return false;
        }
        return commandListeners.unregister(listener);
    }

    void notifyCommandListeners(final int command) {
        int N = commandListeners.beginBroadcast();
        // Each callback is tried separately, so one failure does not stop the rest. The command
        // value is logged to show which result failed to deliver.
        for (int i = N; i-- > 0; ) {
            try {
                CommandRespondCallback listener = commandListeners.getBroadcastItem(i);
                listener.onCommandResult(command);
            } catch (Exception e) {
                Log.logErrorThrowable(TAG, "Command respond fail. Command:" + command, e);
            }
        }
        commandListeners.finishBroadcast();
    }


}
