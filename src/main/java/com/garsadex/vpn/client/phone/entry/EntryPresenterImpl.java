package com.garsadex.vpn.client.phone.entry;

import android.text.TextUtils;

import com.garsadex.vpn.client.awork.AWorkAppState;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.service.line.LineCommand;
import com.garsadex.vpn.client.service.manager.OnLineManager;
import com.garsadex.vpn.client.service.manager.OnLineState;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.ticket.TicketAuthCallback;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.ticket.TicketAuthMode;
import com.garsadex.vpn.client.service.ticket.TicketAuthType;
import com.garsadex.vpn.client.service.utils.logger.Log;

/**
 * Presenter for the entry screen. It is also the TicketAuthCallback, so ticket auth results come
 * back to this object.
 */
public class EntryPresenterImpl implements EntryPresenter, TicketAuthCallback {

    private EntryView mIEntryView = null;   // the "View" object

    private TicketAuthManager mTicketManager = null;    // Do ticket auth work
    private SvpnModel mSvpnSession = null;  // SVPN info

    /**
     * Every call into the view checks this flag as well as null, so results that arrive after
     * onDetach never reach the UI.
     */
    private boolean mIsViewAttach = false;

    public EntryPresenterImpl(EntryView view) {
        mIEntryView = view;

        // Init dependencies
        initDependencies();
    }

    private void initDependencies() {
        mTicketManager = TicketAuthManager.getInstance();
        mSvpnSession = AWorkAppState.getInstance().getSvpnSession();
    }

    /**
     * The Fragment or Activity should call this when onAttach() be called
     */
    @Override
    public void onAttach() {
        mIsViewAttach = true;
    }

    /**
     * The Fragment or Activity should call this when onDetach() be called
     */
    @Override
    public void onDetach() {
        mIsViewAttach = false;
    }

    @Override
    public void startAuth(TicketAuthType authType) {
        Log.logInfoFormat("EntryPresenterCompl", "Start ticket auth process.[Type:%s]",
                authType.name());

        // This runs before the cached URL check, so the session config is marked loaded on both
        // branches.
        AWorkAppState.getInstance().getSvpnSession().setConfigLoaded();

        // Check whether the global vpn info had been initialized
        String cachedUrl = SettingManager.getInstance().getUrl();
        // A null or empty cached URL leaves nothing to authenticate against. Only the view is
        // told, and no auth task is posted.
        if (TextUtils.isEmpty(cachedUrl)) {
            // No cached server info, start normal process
            Log.logInfo("EntryPresenterCompl", "Global vpn info error, start normal " + "process");

            if (mIEntryView != null && mIsViewAttach) {
                mIEntryView.showStartNormal();
            }
        } else {
            // Show local configuration
            showLocalConfig();

            // Start ticket auth
            connectWithTicket(authType);
        }
    }

    /**
     * Show local configuration
     */
    private void showLocalConfig() {
        TicketAuthMode mode = mTicketManager.getTicketAuthType();
        Log.logAssert("EntryPresenterCompl", "\u6b63\u5728\u68c0\u67e5\u672c\u5730\u914d\u7f6e:" + mode.ordinal()
                );

        if (mIEntryView == null || !mIsViewAttach) {
            Log.logWarn("EntryPresenterCompl", "mIEntryView not exist or not attached");
            return;
        }

        // Show config
        mIEntryView.showLocalConfig(mode);
    }

    /**
     * Connect svpn server by ticket way
     *
     * @param authType the ticket auth type to use
     */
    private void connectWithTicket(TicketAuthType authType) {
        // This presenter is passed as the callback, so onResult receives this task's outcome.
        mTicketManager.postAuthTask(authType, this);

        OnLineManager.getInstance().selectLine(LineCommand.CONNECT);
    }

    /**
     * On success the line state changes to online before the session login is reported. The flag
     * passed is true only when no RDB update is pending.
     */
    @Override
    public void onResult(boolean success) {
        Log.logInfo("EntryPresenterCompl", "Ticket auth result:" + success);
        if (success) {
            OnLineManager.getInstance().changeState(OnLineState.ON_LINE_STATE);
            mSvpnSession.onVpnLogin(!mTicketManager.isRdbUpdatePending());
        } else {
            // While the view is detached, a failure is only logged.
            if (mIEntryView != null && mIsViewAttach) {
                mIEntryView.showAuthFailed();
            }
        }
    }
}
