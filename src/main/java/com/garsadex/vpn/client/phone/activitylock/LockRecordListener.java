/*
 * Receives changes to a list of LockRecord entries: append, replace, clear or refresh.
 */
package com.garsadex.vpn.client.phone.activitylock;

import java.util.List;

public interface LockRecordListener {
    void addRecords(List<LockRecord> records);
    void replaceRecords(List<LockRecord> records);
    void clearRecords();
    void refreshRecords();
}
