/*
 * Contract for app lock state: password checks, lock flag, wrong-attempt and freeze counters,
 * hidden timeout. Methods returning LockModel allow chaining, as in lock().reset().
 */
package com.garsadex.vpn.client.phone.activitylock;

public interface LockModel {

    boolean hasPassword();
    boolean checkPassword(String password);

    LockModel clearPassword();

    boolean isLocked();

    LockModel lock();

    int getMaxWrongTimes();

    long getHiddenDuration();

    long getFrozenDuration();

    int getWrongTimes();

    LockModel updateHiddenTime();

    long getRemainingHiddenTime();

    long getRemainingFrozenTime();

    boolean needsTicketAuth();

    LockModel refresh();

    LockModel reset();
}
