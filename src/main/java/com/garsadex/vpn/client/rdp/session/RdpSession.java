/*
 * Wraps one remote desktop connection (the RdpView in connector) and relays its events to Android
 * Handlers registered under integer ids. Status codes from the connection arrive in onRdpStatus.
 * Under the session lock, onRdpStatus picks a handler by the top four bits: 0x1 for background,
 * 0x2 for foreground and 0x4 for connect. Each handler rewrites the code from the retry and switch
 * state, stores it in connStatus and announces it only when it differs from the stored value.
 * switchStatus tracks a multi-step switch started by onAppExit, which sendConnectParams and
 * applyResolution advance, and which handleBackgroundStatus or SessionHandler returns to 0. Most
 * other callbacks become Messages whose obj is this session, sent to handler 1, and three cursor
 * overlay layouts are picked by the connector's cursor mode.
 */
package com.garsadex.vpn.client.rdp.session;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garsadex.vpn.client.rdp.RdpEnvironment;
import com.garsadex.vpn.client.rdp.RdpManager;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.rdp.proto.Options;
import com.garsadex.vpn.rdp.proto.RdpConnListener;
import com.garsadex.vpn.rdp.proto.RdpException;
import com.garsadex.vpn.rdp.proto.RdpProtocol;
import com.garsadex.vpn.rdp.util.DensityUtil;
import com.garsadex.vpn.rdp.util.view.HolderImageView;

import java.util.HashMap;
import java.util.Map;

public class RdpSession
        implements RdpViewListener, RdpConnListener
{

    /**
     * Handler ids that receive every status broadcast, in this order.
     */
    final static private int STATUS_BROADCAST_LIST[] = new int[] { 1, 2, 4 };

    public long startTime;
    /**
     * Set by the constructor and keepAlive and cleared by handleBackgroundStatus. While it is
     * under 30000 ms old, handleConnectStatus only reschedules a delayed scroll message and leaves
     * connStatus alone.
     */
    private long lastActiveTime;
    /**
     * Start of the current reconnect window; 0 means no window is open. handleConnectStatus opens
     * it on the first auto-reconnect status, keepAliveFor also sets it, and handleBackgroundStatus
     * clears it.
     */
    private long reconnectStartTime;

    /**
     * Maps handler id to Handler. Every access is synchronized on this map, and each id holds at
     * most one handler.
     */
    private Map<Integer, Handler> handlers;

    /**
     * Set by the first background status seen without a switch. Later background statuses become
     * 0x10000001 and foreground statuses 0x20000001, and canAutoReconnect requires it.
     */
    private boolean retried;
    /**
     * Lets the first 0x40000005 connect status be swallowed. Once set, every later connect status
     * is turned into 0x40000005 before it is handled.
     */
    private boolean waitingRetry;

    private Bundle extras;

    /* package */RdpView connector;

    /**
     * Passed to RdpProtocol.startSession by sendConnectParams. It ends or continues the switch
     * when it gets message 13.
     */
    private SessionHandler sessionHandler;
    private NoncursorLayout noCursorLayout;
    private ExtcursorLayout extCursorLayout;
    private MagnifierExtcursorLayout magnifierCursorLayout;
    /**
     * Latest onRemoteEvent message that found no handler 1. Each new one replaces the one before,
     * and registerHandler delivers it when id 1 registers.
     */
    private volatile Message pendingMessage;

    /* package */volatile int connStatus;
    /* package */volatile int switchStatus;

    /**
     * Builds the view and hooks this session to it as view listener and connection listener. It
     * then stamps lastActiveTime, so that connect statuses in the next 30000 ms only reschedule a
     * scroll message, and creates the three cursor layouts.
     */
    public RdpSession(RdpEnvironment env, Bundle extras)
        throws RdpException
    {
        startTime = 0L;
        lastActiveTime = 0L;
        reconnectStartTime = 0L;
        handlers = null;
        retried = false;
        waitingRetry = false;
        this.extras = null;
        connector = null;
        sessionHandler = null;
        noCursorLayout = null;
        extCursorLayout = null;
        magnifierCursorLayout = null;
        pendingMessage = null;
        connStatus = 0;
        switchStatus = 0;

        this.extras = extras;
        connector = new RdpView(env, extras);
        connector.setViewListener(this);
        connector.getRdpConn().registerListener(this);
        handlers = new HashMap<Integer, Handler>();
        sessionHandler = new SessionHandler(this);
        lastActiveTime = System.currentTimeMillis();
        connector.sendScrollMessage(30000);

        noCursorLayout = new NoncursorLayout(env.getContext());

        extCursorLayout = new ExtcursorLayout(env.getContext());
        magnifierCursorLayout = new MagnifierExtcursorLayout(env.getContext());
        magnifierCursorLayout.getMagnifierView()
            .attachSession(connector, DensityUtil.dpToPx(connector.getContext(), 55F));
    }

    /**
     * Replaces any handler already under id, and hands a queued remote-event message to a new id-1
     * handler. Registering id 1 or 4 also broadcasts the current status, so a newly attached
     * screen gets it at once.
     */
    public void registerHandler(int id, Handler handler)
    {
        synchronized (handlers)
        {
            handlers.remove(Integer.valueOf(id));
            handlers.put(Integer.valueOf(id), handler);

            if (pendingMessage != null && id == 1)
            {
                handler.sendMessage(pendingMessage);
                pendingMessage = null;
            }
        }
        if (id == 1 || id == 4)
            broadcastStatus();
    }

    /**
     * Removes the entry for id only if this handler object is mapped under some id in the map, not
     * necessarily under id itself.
     */
    public void unregisterHandler(int id, Handler handler)
    {
        synchronized (handlers)
        {
            if (handlers.containsValue(handler))
                handlers.remove(Integer.valueOf(id));
        }
    }

    /**
     * Looks the handler up under the lock but sends outside it. If id 1 has no handler and the
     * message is a status broadcast carrying 0x40000001, the session is handed to
     * RdpManager.scheduleSessionRemoval.
     */
    private void dispatchMessage(int id, Message message)
    {
        Handler handler = null;
        synchronized (handlers)
        {
            handler = handlers.get(Integer.valueOf(id));
        }
        if (handler != null)
            handler.sendMessage(message);
        else if (id == 1 && message.what == 1 && message.arg1 == 1073741825)
            RdpManager.getInstance().scheduleSessionRemoval(this);
    }

    /**
     * Builds one template and sends a fresh copy to ids 1, 2 and 4, because each target needs its
     * own Message instance. The template itself is never sent.
     */
    public void broadcastStatus()
    {
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = connStatus;
        message.obj = this;
        message.setData(extras);
        for (int i = 0; i < STATUS_BROADCAST_LIST.length; i++)
        {
            Message new_message = Message.obtain();
            new_message.copyFrom(message);
            dispatchMessage(STATUS_BROADCAST_LIST[i], new_message);
        }
    }

    /**
     * Same status message as broadcastStatus, but sent only to handler 4. handleForegroundStatus
     * uses it for urgent statuses.
     */
    private void sendStatusToHandler4()
    {
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = connStatus;
        message.obj = this;
        message.setData(extras);
        dispatchMessage(4, message);
    }

    /**
     * Marks the session closed (0x40000006) before closing the connection. onRdpStatus then
     * ignores every later status, and a second call does nothing.
     */
    public void closeSession()
    {
        synchronized (this)
        {
            if (connStatus != 1073741830)
            {
                connStatus = 1073741830;
                connector.closeRdp();
            }
        }
    }

    /**
     * Runs only outside the background (0x1…) and foreground (0x2…) groups and while the session
     * is not closed. It restarts the 30000 ms quiet window used by handleConnectStatus.
     */
    public void keepAlive()
    {
        synchronized (this)
        {
            if ((connStatus & 0x10000000) == 0 && (connStatus & 0x20000000) == 0
                && connStatus != 1073741830)
            {
                lastActiveTime = System.currentTimeMillis();
                connector.sendScrollMessage(30000);
            }
        }
    }

    /**
     * Same guard as keepAlive, but it sends a scroll message delayed by gran. It also restarts the
     * reconnect window instead of the activity window.
     */
    public void keepAliveFor(int gran)
    {
        synchronized (this)
        {
            if ((connStatus & 0x10000000) == 0 && (connStatus & 0x20000000) == 0
                && connStatus != 1073741830)
            {
                reconnectStartTime = System.currentTimeMillis();
                connector.sendDelayedScrollMessage(gran, 30000);
            }
        }
    }

    /**
     * Acts only while a background-group status is current and the session is not closed.
     */
    public void pauseSession()
    {
        synchronized (this)
        {
            if ((connStatus & 0x10000000) != 0 && connStatus != 1073741830)
                connector.sendSyncMessage();
        }
    }

    public void stopSession()
    {
        synchronized (this)
        {
            if (connStatus != 1073741830)
                connector.toggleVisibility();
        }
    }

    public void startSession()
    {
        synchronized (this)
        {
            if (connStatus != 1073741830)
                connector.hideRenderer();
        }
    }

    /**
     * Starts a switch with switchStatus 1. In app mode with no retain time, it stops the
     * connection timer and sends message 61455 on the write channel if that channel exists.
     * Otherwise it applies the screen resolution, which moves switchStatus to 3.
     */
    public void onAppExit()
    {
        synchronized (this)
        {
            switchStatus = 1;
            if (isAppMode() && connector.getRdpConn().options.retainTime <= 0)
            {
                connector.getRdpConn().stopTimer();
                if (connector.getRdpConn().comWriteVChannel != null)
                    connector.getRdpConn().comWriteVChannel.dispatchMessage(61455, (Bundle) null);
            }
            else
            {
                applyResolution();
            }
        }
    }

    /**
     * Moves the switch to step 2 and sends the connection's id, type, protocol flag and app
     * parameter to RdpProtocol.startSession, with sessionHandler as the handler argument.
     */
    private void sendConnectParams()
    {
        switchStatus = 2;
        connector.sendSyncMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("rcid", connector.getRdpConn().options.rcId);
        bundle.putBoolean("useRdp", connector.getRdpConn().options.useRdp);
        bundle.putString("appparam", connector.getRdpConn().options.appparam);
        bundle.putInt("rctype", connector.getRdpConn().options.rcType);
        RdpProtocol.startSession(bundle, RdpManager.getInstance(), sessionHandler);
    }

    /**
     * Moves the switch to step 3. With autoResolution, the size comes from
     * RdpManager.fitResolutionToScreen, which is told whether options.width is less than
     * options.height. Otherwise the option dimensions are used as read here.
     */
    final void applyResolution()
    {
        switchStatus = 3;
        int width = connector.getRdpConn().options.height;
        int height = connector.getRdpConn().options.width;
        if (connector.getRdpConn().options.autoResolution)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("arsize", connector.getRdpConn().options.arSize);
            bundle.putInt("rctype", connector.getRdpConn().options.rcType);
            RdpManager.getInstance().fitResolutionToScreen(bundle,
                connector.getRdpConn().options.width < connector.getRdpConn().options.height);
            width = bundle.getInt("width");
            height = bundle.getInt("height");
        }
        connector.sendResizeMessage(width, height);
    }

    /**
     * Sends a type-9 message with both coordinates to handlers 1 and 2 only, not to 4.
     */
    @Override
    public void onStatusEvent(int fromX, int fromY)
    {
        Message message = Message.obtain();
        message.what = 9;
        message.arg1 = fromX;
        message.arg2 = fromY;
        message.obj = this;
        int status_broadcast_event_list[] = { 1, 2 };
        for (int i = 0; i < status_broadcast_event_list.length; i++)
        {
            Message new_message = Message.obtain();
            new_message.copyFrom(message);
            dispatchMessage(status_broadcast_event_list[i], new_message);
        }
    }

    @Override
    public void onCursorChanged()
    {
        extCursorLayout.getCursorView().setCursor(connector.getRdpConn().cursor);
        magnifierCursorLayout.getCursorView().setCursor(connector.getRdpConn().cursor);
    }

    @Override
    public void onScreenUpdate(int eventX, int eventY)
    {
        connector.sendInputEvent(4096, 2, eventX, eventY);
    }

    /**
     * Centres each cursor overlay on the event point. For example, a 40-pixel-wide layout at
     * eventX 100 gets left 80 and right 120. A layout not yet measured (width or height 0) is left
     * where it is.
     */
    @Override
    public void moveCursor(int eventX, int eventY)
    {
        View test_layout = extCursorLayout.getExtcursorLayout();
        if (test_layout.getWidth() != 0 && test_layout.getHeight() != 0)
        {
            int left = eventX - test_layout.getWidth() / 2;
            int top = eventY - test_layout.getHeight() / 2;
            test_layout.layout(left, top, left + test_layout.getWidth(),
                top + test_layout.getHeight());
        }
        test_layout = magnifierCursorLayout.getExtcursorLayout();
        if (test_layout.getWidth() != 0 && test_layout.getHeight() != 0)
        {
            int left = eventX - test_layout.getWidth() / 2;
            int top = eventY - test_layout.getHeight() / 2;
            test_layout.layout(left, top, left + test_layout.getWidth(),
                top + test_layout.getHeight());
        }
    }

    /**
     * Both timers are cleared for every background status.
     */
    private void handleBackgroundStatus(int status)
    {
        lastActiveTime = 0L;
        reconnectStartTime = 0L;
        // During a switch, any background status becomes 0x10000002, the view is reset, the
        // magnifier is reattached and the switch ends. Without a switch, the first background
        // status passes unchanged and sets retried, and later ones become 0x10000001.
        if (switchStatus != 0)
        {
            status = 268435458;
            connector.resetView();
            magnifierCursorLayout.getMagnifierView()
                .attachSession(connector, DensityUtil.dpToPx(connector.getContext(), 55F));
            switchStatus = 0;
        }
        else if (retried)
        {
            status = 268435457;
        }
        else
        {
            retried = true;
        }
        if (connStatus != status)
        {
            connStatus = status;
            broadcastStatus();
        }
    }

    /**
     * A status with bit 0x01000000 set, such as 0x21000000, keeps its value and goes only to
     * handler 4. Otherwise, during a switch it becomes 0x20000002 and the switch moves to step 4.
     * After a retry, or while already at 0x20000001, it stays 0x20000001.
     */
    private void handleForegroundStatus(int status)
    {
        boolean useUrgent = false;
        if ((status & 0x01000000) != 0)
            useUrgent = true;
        else if (switchStatus != 0)
        {
            switchStatus = 4;
            status = 536870914;
        }
        else if (retried || connStatus == 536870913)
        {
            status = 536870913;
        }
        if (connStatus != status)
        {
            connStatus = status;
            if (!useUrgent)
                broadcastStatus();
            else
                sendStatusToHandler4();
        }
    }

    /**
     * Within 30000 ms of lastActiveTime, the status is dropped and only a scroll message delayed
     * by 1500 ms is sent.
     */
    private void handleConnectStatus(int status)
    {
        if (waitingRetry)
            status = 1073741829;
        if (System.currentTimeMillis() - lastActiveTime < 30000L)
            connector.sendDelayedScrollMessage(1500, 30000);
        else
        {

            // At switch step 1, 0x40000001 sends the connect parameters and is reported as
            // 0x20000002. At steps 2 and 3, every connect status is reported as 0x20000002.
            if (switchStatus == 1 && status == 1073741825)
            {
                sendConnectParams();
                status = 536870914;
            }
            else if (switchStatus != 2 && switchStatus != 3)
            {

                // At step 4, connect statuses become 0x40000002. With no switch, 0x40000001 passes
                // unchanged.
                if (switchStatus != 0)
                    status = 1073741826;
                else
                if (status != 1073741825)
                    if (status == 1073741829)
                    {
                        // The first 0x40000005 is swallowed and only sets waitingRetry. Later ones
                        // pass through.
                        if (!waitingRetry)
                        {
                            waitingRetry = true;
                            return;
                        }
                    }
                    else
                    if (status == 1073741824 && canAutoReconnect())
                    {
                        // Auto-reconnect gets 180000 ms from the first 0x40000000. Within that
                        // time each 0x40000000 schedules a scroll message delayed by 1500 ms and
                        // is reported as 0x20000001. After it, the status becomes 0x40000003.
                        if (reconnectStartTime == 0L)
                            reconnectStartTime = System.currentTimeMillis();
                        if (System.currentTimeMillis() - reconnectStartTime < 180000L)
                        {
                            connector.sendDelayedScrollMessage(1500, 30000);
                            status = 536870913;
                        }
                        else
                        {
                            status = 1073741827;
                        }
                    }
                    else
                    if (status == 1073741824 && getOptions().isPretendRc
                        && !retried
                        && System.currentTimeMillis() - reconnectStartTime < 60000L)
                    {
                        // The pretend case leaves connStatus unchanged and schedules a scroll
                        // message delayed by 20000 ms.
                        if (reconnectStartTime == 0L)
                            reconnectStartTime = System.currentTimeMillis();
                        connector.sendDelayedScrollMessage(20000, 30000);
                        return;
                    }
            }
            else
            {
                status = 536870914;
            }
            if (connStatus != status)
            {
                connStatus = status;
                broadcastStatus();
            }
        }
    }

    @Override
    public void onRdpStatus(int status)
    {
        Log.logDebug("RdpSession", "mConnStatus:" + Integer.toHexString(connStatus)
            + " mSwitchStatus:" + Integer.toHexString(switchStatus) + " status:"
            + Integer.toHexString(status));
        synchronized (this)
        {
            // Repeats of the current status, and every status after closeSession, are ignored.
            if (connStatus == status || connStatus == 1073741830)
                return;
            // the top four bits select the status group
            switch (status & 0xf0000000)
            {

                case 0x10000000:
                    handleBackgroundStatus(status);
                    break;

                case 0x20000000:
                    handleForegroundStatus(status);
                    break;

                case 0x40000000:
                    handleConnectStatus(status);
                    break;

                default:
                    Log.logError("RdpSession",
                        (new StringBuilder()).append("unknow rdp status,")
                            .append(" status is ").append(Integer.toHexString(status)).toString());
                    break;
            }
        }
    }

    /**
     * Unlike other events, this type-19 message is kept in pendingMessage when handler 1 is
     * missing, for registerHandler to deliver later.
     */
    @Override
    public void onRemoteEvent(int rcid, int result)
    {
        Message message = Message.obtain();
        message.what = 19;
        message.obj = this;
        message.arg1 = rcid;
        message.arg2 = result;
        synchronized (handlers)
        {
            Handler handler = null;
            handler = handlers.get(Integer.valueOf(1));
            if (handler == null)
                pendingMessage = message;
            else
                handler.sendMessage(message);
        }
    }

    /**
     * Error text goes in the bundle under "errmsg". During a switch, what is set to 0x40000002
     * instead of 5.
     */
    @Override
    public void onError(int reason, String msg)
    {
        Message message = Message.obtain();
        message.obj = this;
        if (switchStatus != 0)
            message.what = 1073741826;
        else
            message.what = 5;
        Bundle extras = new Bundle();
        extras.putString("errmsg", msg);
        message.setData(extras);
        dispatchMessage(1, message);
    }

    /**
     * Maps the rectangle to screen space and widens it by one pixel on each side. This keeps the
     * truncating int casts of the scaled edges from shrinking the repainted area. In magnifier
     * mode, the magnifier is repainted as well.
     */
    @Override
    public void invalidateRect(int x1, int y1, int x2, int y2)
    {
        x1 = (int)(connector.toScreenX(x1) - 1.0F);
        y1 = (int)(connector.toScreenY(y1) - 1.0F);
        x2 = (int)(connector.toScreenX(x2) + 1.0F);
        y2 = (int)(connector.toScreenY(y2) + 1.0F);
        connector.postInvalidate(x1, y1, x2, y2);
        if (connector.getCursorMode() == 2)
            magnifierCursorLayout.getMagnifierView().postInvalidate();
    }

    /**
     * Hidden cursor positions send nothing.
     */
    @Override
    public void onCursorPosition(int cursorX, int cursorY, boolean isVisiable)
    {
        if (isVisiable)
        {
            Message message = Message.obtain();
            message.what = 4;
            message.obj = this;
            Bundle bundle = new Bundle();
            bundle.putInt("x", cursorX);
            bundle.putInt("y", cursorY);
            message.setData(bundle);

            dispatchMessage(1, message);
        }
    }

    @Override
    public void onSessionReady()
    {
        Message message = Message.obtain();
        message.what = 6;
        message.obj = this;
        dispatchMessage(1, message);
    }

    @Override
    public void onSessionClosed()
    {
        Message message = Message.obtain();
        message.what = 3;
        message.obj = this;
        dispatchMessage(1, message);
    }

    @Override
    public void onTouchMove(float hotPointX, float hotPointY)
    {
        Message message = Message.obtain();
        message.what = 7;
        message.obj = this;
        Bundle extras = new Bundle();
        extras.putInt("x", (int)hotPointX);
        extras.putInt("y", (int)hotPointY);
        message.setData(extras);
        dispatchMessage(1, message);
    }

    @Override
    public void onTouchEnd()
    {
        Message message = Message.obtain();
        message.what = 8;
        message.obj = this;
        dispatchMessage(1, message);
    }

    /**
     * Picks the hold-timer view for the cursor mode: 1 is the external cursor, 2 the magnifier,
     * and any other value no cursor. Only the no-cursor view is re-centred on (x, y), and only
     * once it has been measured.
     */
    @Override
    public void animateCursor(boolean start, int x, int y)
    {
        HolderImageView holdTimerView;
        if (connector.getCursorMode() == 1)
            holdTimerView = extCursorLayout.getHoldTimerView();
        else
        if (connector.getCursorMode() == 2)
        {
            holdTimerView = magnifierCursorLayout.getHoldTimerView();
        }
        else
        {
            holdTimerView = noCursorLayout.getHoldTimerView();
            if (holdTimerView.getWidth() != 0 && holdTimerView.getHeight() != 0)
            {
                int left = x - holdTimerView.getWidth() / 2;
                int top = y - holdTimerView.getHeight() / 2;
                holdTimerView.setFixedBounds(left, top, left + holdTimerView.getWidth(), top
                    + holdTimerView.getHeight());
            }
        }

        AnimationDrawable animation =
            (AnimationDrawable)holdTimerView.getBackground();
        // Stopping also rewinds the animation to its first frame, so the next start begins from
        // the beginning.
        if (start)
        {
            animation.start();
        }
        else
        {
            animation.stop();
            animation.selectDrawable(0);
        }
    }

    @Override
    public void onScaleBegin()
    {
        // The view zooms by itself; the session has nothing to forward.
    }

    @Override
    public void onScaleEnd()
    {
        // The view zooms by itself; the session has nothing to forward.
    }

    public final Options getOptions()
    {
        return connector.getRdpConn().options;
    }

    public RdpView getConnector()
    {
        return connector;
    }

    /**
     * Uses the same cursor-mode mapping as animateCursor.
     */
    public View getCursorView()
    {
        if (connector.getCursorMode() == 1)
            return extCursorLayout.getRootLayout();
        if (connector.getCursorMode() == 2)
            return magnifierCursorLayout.getRootLayout();
        else
            return noCursorLayout.getRootLayout();
    }

    public boolean hasRetainTime()
    {
        return connector.getRdpConn().options.retainTime > 0;
    }

    public boolean isSwitching()
    {
        return switchStatus != 0;
    }

    /**
     * Requires a prior retry, a recoverable connection and the autoReconnect option. Connection
     * types 1 and 4 then always qualify, and any other type only when a retain time is set.
     */
    public boolean canAutoReconnect()
    {
        if (!retried || connector.getRdpConn().unrecoverable()
            || !connector.getRdpConn().options.autoReconnect)
            return false;
        if (connector.getRdpConn().options.rcType == 1)
            return true;
        if (connector.getRdpConn().options.rcType == 4)
            return true;
        else
            return hasRetainTime();
    }

    public boolean isLandscape()
    {
        // A square screen counts as landscape.
        return connector.getRdpConn().options.width >= connector.getRdpConn().options.height;
    }

    public boolean isSensorEnabled()
    {
        return connector.getRdpConn().options.usesSensor
            && connector.getRdpConn().options.supportSensor;
    }

    public boolean hasMainHandler()
    {
        synchronized (handlers)
        {
            return handlers.containsKey(Integer.valueOf(1));
        }
    }

    public int getConnStatus()
    {
        return connStatus;
    }

    public boolean hasRetried()
    {
        return retried;
    }

    public boolean isAppMode()
    {
        return connector.getRdpConn().isRappOrRdocOrSdesk();
    }

    @Override
    public void postEvent(int what, int taskId)
    {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = taskId;
        message.obj = this;
        dispatchMessage(1, message);
    }

    @Override
    public void postEventWithArgs(int what, int taskId, int progress)
    {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = taskId;
        message.arg2 = progress;
        message.obj = this;
        dispatchMessage(1, message);
    }

    /**
     * Type 4 counts as pretend mode even when isPretendRc is false.
     */
    public boolean isPretendMode()
    {
        if (getOptions().rcType == 4)
            return true;
        return getOptions().isPretendRc;
    }

}
