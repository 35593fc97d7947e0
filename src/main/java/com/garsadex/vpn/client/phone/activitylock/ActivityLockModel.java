/*
 * Keeps the app lock state: a password, wrong-attempt count and freeze start in SettingManager
 * lock settings, plus an in-memory locked flag and hidden timestamp. checkPassword drives the
 * rest. A right answer clears the count and unlocks. A wrong one raises the count through
 * setWrongTimes, which starts a freeze at the maximum, and reset() then saves the settings. While
 * getRemainingFrozenTime is positive every check fails and getWrongTimes reports the maximum.
 * Times are SystemClock.elapsedRealtime milliseconds.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.os.SystemClock;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.foreground.ForegroundTimings;
import com.garsadex.vpn.client.model.svpn.SvpnModel;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.ticket.TicketAuthManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class ActivityLockModel implements LockModelEditor {

    private boolean enabled = true;
    /**
     * Held only in this field, not in lock settings, so a new instance starts unlocked.
     */
    private boolean locked;
    private int maxWrongTimes= 5;
    /**
     * elapsedRealtime of the last updateHiddenTime taken while unlocked and logged in; 0 before
     * the first one.
     */
    private long hiddenTime;
    private long hiddenDuration =  ForegroundTimings.ONE_MINUTE_MILLIS;
    private long frozenDuration =  ForegroundTimings.TEN_MINUTES_MILLIS;

    private final SettingManager settings = SettingManager.getInstance();
    private final SvpnModel vpnModel;

    public ActivityLockModel(SvpnModel vpnModel){
        this.vpnModel = vpnModel;
    }

    @Override
    public LockModelEditor setPassword(String password) {
        settings.putLockSetting("password", password);
        return this;
    }


    @Override
    public String getPassword() {
        return settings.getLockSetting("password", null);
    }

    @Override
    public boolean hasPassword() {
        return !TextUtils.isEmpty(getPassword());
    }

    @Override
    public LockModel clearPassword() {
        // An empty password makes hasPassword false, the same as the null default.
        setPassword("");
        return this;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public LockModel lock() {
        setLocked(true);
        return this;
    }

    @Override
    public boolean checkPassword(String password) {
        boolean isRight = false;
        // During a freeze even the right password fails and the wrong count is left as it is.
        if (getRemainingFrozenTime() > 0) {
            isRight = false;
        } else if (TextUtils.equals(password, getPassword())) {
            // A count of zero also moves the stored freeze start into the past.
            setWrongTimes(0);
            reset();
            setLocked(false);
            isRight = true;
        } else {
            int wrongtimes = getWrongTimes();
            // With a maximum of 5, attempts one to four store 1 to 4; the fifth reaches 5, so
            // setWrongTimes starts a freeze and stores 0.
            if (++wrongtimes <= getMaxWrongTimes()) {
                setWrongTimes(wrongtimes);
            } else {
                setWrongTimes(getMaxWrongTimes());
            }
            reset();
            isRight = false;
        }
        return isRight;
    }

    @Override
    public LockModelEditor setLocked(boolean value) {
        this.locked = value;
        // Posted on every call, even when the value does not change.
        vpnModel.getEventBus().post(new LockStateRefreshTask());
        return this;
    }





    @Override
    public int getMaxWrongTimes() {
        return maxWrongTimes;
    }

    @Override
    public long getHiddenDuration() {
        return hiddenDuration;
    }

    @Override
    public long getFrozenDuration() {
        return frozenDuration;
    }

    @Override
    public LockModelEditor setWrongTimes(int wrongTimes) {
        if (wrongTimes >= maxWrongTimes) {
            wrongTimes = maxWrongTimes;
        }
        // Stores -(frozenDuration + 1), so getRemainingFrozenTime yields -(frozenDuration + 1) +
        // frozenDuration - now = -1 - now, below zero for any clock value.
        if(wrongTimes == 0){
            saveLastFrozenTime(-(getFrozenDuration() +1));
        } else if(wrongTimes >= maxWrongTimes){
            // Reaching the maximum stores a count of 0 with a freeze start of now, so counting
            // begins afresh once the freeze ends.
            wrongTimes = 0;
            saveLastFrozenTime(SystemClock.elapsedRealtime());
        }
        settings.putLockSetting("wrongTimes", Integer.toString(wrongTimes));
        return this;
    }

    @Override
    public int getWrongTimes() {
        // While frozen the stored count is 0, so the maximum is reported instead.
        return getRemainingFrozenTime() > 0 ? maxWrongTimes :
                Integer.parseInt(settings.getLockSetting("wrongTimes", "0"));
    }

    @Override
    public LockModel updateHiddenTime() {
        if (!locked && vpnModel.isLoggedIn()) {
            hiddenTime = SystemClock.elapsedRealtime();
            Log.logDebug("ActivityLockModel", "update to " + hiddenTime);
        } else {
            Log.logDebug("ActivityLockModel", "not update hidden time when locked or vpn not loggedIn");
        }
        return this;
    }

    @Override
    public long getRemainingHiddenTime() {
        // Positive while still inside the grace period: hidden at 1000 with a 60000 duration, at
        // 50000 it returns 11000.
        return (hiddenTime + hiddenDuration) - SystemClock.elapsedRealtime();
    }

    private void saveLastFrozenTime(long current){
        settings.putLockSetting("lastFrozenTime", Long.toString(current));
    }

    @Override
    public long getRemainingFrozenTime() {
        // The freeze start uses the elapsedRealtime clock. A start ahead of the current clock
        // counts as not frozen; a freeze that starts now is frozen.
        long lastFrozenTime =
                Long.parseLong(settings.getLockSetting("lastFrozenTime" , "0"));
        long current =  SystemClock.elapsedRealtime();
        // A freeze started at 1000 with a 600000 duration returns 599000 at 2000 and reaches 0 at
        // 601000.
        return (current < lastFrozenTime) ? 0 :
                (lastFrozenTime + frozenDuration -current);
    }


    @Override
    public boolean needsTicketAuth() {
        final TicketAuthManager ticketAuthManager = TicketAuthManager.getInstance();
        // Both states are queried before they are combined.
        boolean gestureConfigured = ticketAuthManager.isGestureConfigured();
        boolean touchIdConfigured = ticketAuthManager.isTouchIdConfigured();
        boolean result = gestureConfigured || touchIdConfigured;
        return result;
    }

    @Override
    public LockModel refresh() {
        return this;
    }

    @Override
    public LockModel reset() {
        settings.saveLockSettings();
        return this;
    }

}
