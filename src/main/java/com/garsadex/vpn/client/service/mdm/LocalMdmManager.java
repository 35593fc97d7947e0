/*
 * Process-wide client for a bound MDM service. init stores the application context, and
 * bindMdmService starts the connection. Once connected, MdmServiceConnection stores the remote
 * interface and registers the five callback objects held here. Those callbacks turn remote events
 * into messages for the main-looper handler, which replaces status and fans events out to the
 * weakly held listener lists. sendCommand and requestRefresh call back into the remote service and
 * do nothing while it is not connected. init must run before binding, refreshing or isAppManaged,
 * because they use appContext and packageManager.
 */
package com.garsadex.vpn.client.service.mdm;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.model.svpn.LogoutReason;
import com.garsadex.vpn.client.service.appstore.AppInfoUtils;
import com.garsadex.vpn.client.service.cache.PrefsStore;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.CaptureStateHelper;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalMdmManager {

    private Context appContext;
    private PackageManager packageManager;
    private boolean initialized = false;
    IMdmManager remoteService;
    /**
     * Last status pushed by the service; the handler replaces it on message 1, so reads see the
     * most recently delivered object.
     */
    PolicyStatus status = new PolicyStatus();
    /**
     * Listeners are held weakly, so registering does not keep them alive; cleared entries stay in
     * the list and the handler skips them at dispatch.
     */
    List<WeakReference<StatusListener>> statusListeners = new ArrayList<>();
    List<WeakReference<DualIntListener>> dualIntListeners = new ArrayList<>();
    List<WeakReference<ActionListener>> actionListeners = new ArrayList<>();
    List<WeakReference<CodeListener>> codeListeners = new ArrayList<>();
    List<WeakReference<StateListener>> stateListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so every listener callback and status write happens on the main
     * thread, whatever thread the remote callbacks arrive on.
     */
    final Handler handler = new MdmHandler(Looper.getMainLooper(), this);
    private final ServiceConnection serviceConnection = new MdmServiceConnection(this);
    final PolicyStatusCallback statusCallback = new MdmStatusCallback(this);
    final SwitchRegionCallback dualIntCallback = new MdmIntCallback(this);
    final GlobalPolicyChangedCallback eventCallback = new MdmEventCallback(this);
    final RootCheckCallback codeCallback = new MdmCodeCallback(this);
    final CommandRespondCallback stateCallback =  new MdmStateCallback(this);

    LocalMdmManager() {
    }

    /**
     * Run by the handler when a command result of 2 arrives; logs the session out before resetting
     * the MDM settings.
     */
    final void deleteDevice() {
        Log.logInfo("LocalMdmManager", "onDeleteDevice....");
        //  logout
        AWorkAppState.getInstance().getSvpnSession().logout(LogoutReason.SVR_CMD_LOGOUT);

        MdmManager.reset();
    }

    public static LocalMdmManager getInstance(){
        return LocalMdmManagerHolder.instance;
    }

    /**
     * Only the first call stores a context; later calls return this unchanged, even when given a
     * different context.
     */
    public LocalMdmManager init(Context context) {
        if (!this.initialized) {
            //  The Application Context can only be used for operations of the life cycle the same
            this.appContext = context.getApplicationContext();
            this.packageManager = this.appContext.getPackageManager();
            this.initialized = true;
        }
        return this;
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; the remote interface arrives later through
     * MdmServiceConnection, so remoteService stays null until then.
     */
    public void bindMdmService() {
        Intent intent = new Intent(appContext, MdmService.class);
        appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindMdmService() {
        appContext.unbindService(serviceConnection);
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(new WeakReference<>(listener));
    }

    /**
     * Matches by identity and removes every matching entry, including duplicates from repeated
     * adds; passing null removes the cleared references.
     */
    public void removeStatusListener(StatusListener listener) {
        for (Iterator<WeakReference<StatusListener>> i = statusListeners.iterator(); i.hasNext();) {
            final StatusListener sl = i.next().get();
            if (sl == listener) {
                i.remove();
            }
        }
    }

    public PolicyStatus getStatus() {
        // When EMMUtils.isByodVersion() is true, passwordPolicy on the shared object is
        // overwritten with 2 on each call, so the value persists until the next status message
        // replaces the object.
        if(EMMUtils.isByodVersion() && status != null){
            status.passwordPolicy = 2;
        }
        return status;
    }

    public boolean isAppManaged(String pkgName) {
        boolean isManaged = false;
        // A null or empty name returns false.
        if (!TextUtils.isEmpty(pkgName)) {
            // Packages that EMMUtils treats as phone or tablet packages need both a stored mark
            // and a consistent install time; without both the result is false. Other packages only
            // need to be installed.
            if (EMMUtils.isPhoneOrTabletPackage(pkgName)) {
                final String mark = PrefsStore.getInstance().getMark(pkgName);
                boolean isInstallTimeConsistent = EMMUtils.isInstallTimeConsistent(appContext, pkgName);
                Log.logInfo("LocalMdmManager", "EasyConnect. Empty mark:" + TextUtils.isEmpty(mark));
                if (TextUtils.isEmpty(mark) || !isInstallTimeConsistent) {
                    return isManaged;
                }
            }
            isManaged =  AppInfoUtils.isPackageInstalled(packageManager, pkgName);
        }
        return isManaged;
    }

    /**
     * Returns true only when the remote call completed; returns false when unbound or when a
     * RemoteException occurs.
     */
    public boolean sendCommand(int state){
        if(remoteService != null){
            try {
                this.remoteService.setStatus(state);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    public void addDualIntListener(DualIntListener listener) {
        dualIntListeners.add(new WeakReference<>(listener));
    }

    public void removeDualIntListener(DualIntListener listener) {
        for (Iterator<WeakReference<DualIntListener>> i = dualIntListeners.iterator(); i.hasNext();) {
            final DualIntListener l = i.next().get();
            if (l == listener) {
                i.remove();
            }
        }
    }

    public void addActionListener(ActionListener listener) {
        actionListeners.add(new WeakReference<>(listener));
    }

    public void removeActionListener(ActionListener listener) {
        for (Iterator<WeakReference<ActionListener>> i = actionListeners.iterator(); i.hasNext();) {
            final ActionListener l = i.next().get();
            if (l == listener) {
                i.remove();
            }
        }
    }

    public void addCodeListener(CodeListener listener) {
        codeListeners.add(new WeakReference<>(listener));
    }

    public void removeCodeListener(CodeListener listener) {
        for (Iterator<WeakReference<CodeListener>> i = codeListeners.iterator(); i.hasNext();) {
            final CodeListener l = i.next().get();
            if (l == listener) {
                i.remove();
            }
        }
    }

    /**
     * Same as requestRefresh.
     */
    public void refresh() {
        requestRefresh();
    }

    public void requestRefresh() {
        // Posts only while CaptureStateHelper reports active; RefreshTask checks the connection
        // again when it runs, because it may drop in the meantime.
        if(CaptureStateHelper.isActive(appContext)){
            handler.post(new RefreshTask(this));
        }
    }
}
