/*
 * Adds setters for wrong attempts, password and lock flag, plus raw password reading.
 */
package com.garsadex.vpn.client.phone.activitylock;

public interface LockModelEditor extends LockModel {
    LockModelEditor setWrongTimes(int wrongTimes);

    LockModelEditor setPassword(String password);

    LockModelEditor setLocked(boolean lock);

    String getPassword();
}
