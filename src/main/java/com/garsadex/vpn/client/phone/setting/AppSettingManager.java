package com.garsadex.vpn.client.phone.setting;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.l3vpn.service.networkInfo.PacketInfo;
import com.garsadex.vpn.l3vpn.service.networkInfo.PacketListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The network intercept log: the tunnel reports each connection it carries (registered with
 * VpnServiceManager as a PacketListener), and each one becomes a line naming the time, the app and
 * the destination. The last MAX_LINES lines are kept in logLines and are handed to the registered
 * LogAppendListeners as they come.
 */
public class AppSettingManager implements PacketListener {

    private static final String TAG = "AppSettingManager";

    static final int MAX_LINES = 200;

    private static final AppSettingManager INSTANCE = new AppSettingManager();

    /** The kept lines, oldest first. */
    public final LinkedList<String> logLines = new LinkedList<String>();

    private final List<LogAppendListener> listeners = new ArrayList<LogAppendListener>();

    /** App names by uid, looked up once per uid. */
    private final Map<Integer, String[]> appsByUid = new HashMap<Integer, String[]>();

    public static AppSettingManager getInstance() {
        return INSTANCE;
    }

    private AppSettingManager() {
    }

    public synchronized void addListener(LogAppendListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(LogAppendListener listener) {
        listeners.remove(listener);
    }

    public synchronized void clearLog() {
        logLines.clear();
    }

    /**
     * Forgets the cached name of a removed app, so a later app with the same uid is named anew.
     */
    public synchronized void onAppRemoved(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Iterator<Map.Entry<Integer, String[]>> it = appsByUid.entrySet().iterator();
        while (it.hasNext()) {
            if (packageName.equals(it.next().getValue()[0])) {
                it.remove();
            }
        }
    }

    @Override
    public void onPacket(PacketInfo info) {
        if (info == null || !info.isValid) {
            return;
        }
        String line = String.format(Locale.getDefault(), "%s %s %s",
                new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()),
                appLabel(info.uid), info.format());
        List<LogAppendListener> targets;
        synchronized (this) {
            logLines.add(line);
            while (logLines.size() > MAX_LINES) {
                logLines.removeFirst();
            }
            targets = new ArrayList<LogAppendListener>(listeners);
        }
        for (LogAppendListener listener : targets) {
            listener.onLogAppended(line);
        }
    }

    private synchronized String appLabel(int uid) {
        String[] app = appsByUid.get(uid);
        if (app == null) {
            String packageName = "uid " + uid;
            String label = packageName;
            try {
                PackageManager pm = SFApplication.getContext().getPackageManager();
                String[] packages = pm.getPackagesForUid(uid);
                if (packages != null && packages.length > 0) {
                    packageName = packages[0];
                    label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
                }
            } catch (Exception e) {
                Log.logWarn(TAG, "no app for uid " + uid);
            }
            app = new String[] {packageName, label};
            appsByUid.put(uid, app);
        }
        return app[1];
    }
}
