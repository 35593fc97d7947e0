/*
 * Immutable snapshot of lock configuration and state; every instance field is final and set once
 * by the constructor. toBundle copies the values into a new Bundle under string keys whose middle
 * part names the stored type, so readers must use the matching Bundle getter.
 */
package com.garsadex.vpn.client.phone.activitylock;

import android.os.Bundle;

public class LockSettings {
    public final boolean lockEnabled;
    public final String lockPassword;
    public final int maxUnlockWrongTimes;

    public final int unlockWrongTimes;
    public final long lockInterval;
    public final long lockHiddenDuration;
    public final long freezeInterval;
    public final long frozenDuration;
    public final boolean passwordValid;
    public final boolean locked;
    public final boolean shouldSkipLock;

    public final boolean inWorkarea;

    /**
     * Lock disabled, null password, every count and duration 0 and every flag false.
     */
    public static final LockSettings DEFAULT = new LockSettings(
            false, null, 0, 0, 0, 0, 0, 0, false, false, false, false);

    /**
     * Arguments are positional and four adjacent longs share a type, so swapping lockInterval,
     * lockHiddenDuration, freezeInterval or frozenDuration still compiles.
     */
    public LockSettings(boolean lockEnabled, String lockPassword,
            int maxUnlockWrongTimes, int unlockWrongTimes, long lockInterval,
            long lockHiddenDuration, long freezeInterval, long frozenDuration,
            boolean passwordValid, boolean locked, boolean shouldSkipLock, boolean inWorkarea) {
        this.lockEnabled = lockEnabled;
        this.lockPassword = lockPassword;
        this.maxUnlockWrongTimes = maxUnlockWrongTimes;
        this.unlockWrongTimes = unlockWrongTimes;
        this.lockInterval = lockInterval;
        this.lockHiddenDuration = lockHiddenDuration;
        this.freezeInterval = freezeInterval;
        this.frozenDuration = frozenDuration;
        this.passwordValid = passwordValid;
        this.locked = locked;
        this.shouldSkipLock = shouldSkipLock;
        this.inWorkarea = inWorkarea;
    }

    public Bundle toBundle() {
        // A new Bundle on each call, so changes to it never reach this object.
        Bundle bundle = new Bundle();
        bundle.putBoolean("key.boolean.lock_enabled", lockEnabled);
        // A null password is stored as a null string value.
        bundle.putString("key.string.lock_password", lockPassword);
        bundle.putInt("key.int.max_unlock_wrong_times", maxUnlockWrongTimes);
        bundle.putInt("key.int.unlock_wrong_times", unlockWrongTimes);
        bundle.putLong("key.long.lock_interval", lockInterval);
        bundle.putLong("key.long.lock_hidden_duration", lockHiddenDuration);
        bundle.putLong("key.long.freeze_interval", freezeInterval);
        bundle.putLong("key.long.frozen_duration", frozenDuration);
        bundle.putBoolean("key.boolean.lock_password_valid", passwordValid);
        bundle.putBoolean("key.boolean.locked", locked);
        bundle.putBoolean("key.boolean.in_workarea", inWorkarea);
        return bundle;
    }
}
