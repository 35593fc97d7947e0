/*
 * Lazily created process-wide session that holds the file-manager listener and hands recent-file
 * records to ResourceManager, so those records outlive the session. getInstance and reset are both
 * synchronized on the class, so creation and teardown cannot interleave.
 */
package com.garsadex.vpn.client.service.easyfile;

import com.garsadex.vpn.client.service.setting.ResourceManager;

import java.util.ArrayList;

public class EasyFileSession {
    private static EasyFileSession instance = null;
    protected CloudFMListener listener;

    private EasyFileSession() {

    }

    public synchronized static EasyFileSession getInstance() {
        if (instance == null) {
            instance = new EasyFileSession();
        }
        return instance;
    }

    public void setListener(CloudFMListener listener) {
        this.listener = listener;
    }

    public void addRecord(FileEntry entry) {
        ResourceManager.getInstance().addRecent(entry);
    }

    public ArrayList<FileEntry> getRecords() {
        return ResourceManager.getInstance().getRecentList();
    }

    private void clearListener() {
        listener = null;
    }

    /**
     * Clears the listener before dropping the instance, so a caller still holding the old session
     * no longer reaches it; the next getInstance builds a fresh one.
     */
    public static synchronized void reset() {
        if (instance != null) {
            instance.clearListener();
        }
        instance = null;
    }

}
