package com.garsadex.vpn.client.phone;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.Window;

import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the screens that the resource hub hosts, as LocalActivityManager does for an ActivityGroup: each
 * screen is an activity whose getParent() is the hub, created through the public Instrumentation calls,
 * with its lifecycle following the hub's. One screen at a time is resumed.
 */
class ChildActivityManager {
    /** One hosted screen under its id. */
    private static final class Record {
        final Intent intent;
        final Activity activity;
        boolean resumed = false;
        boolean stopped = false;

        Record(Intent intent, Activity activity) {
            this.intent = intent;
            this.activity = activity;
        }
    }

    final Activity parent;
    private final Instrumentation instrumentation = new Instrumentation();
    private final Map<String, Record> records = new HashMap<String, Record>();
    private Record current = null;
    private boolean parentResumed = false;

    ChildActivityManager(Activity parent) {
        this.parent = parent;
    }

    /**
     * Shows the screen under the id: the one already there when it was started with the same intent,
     * else a new one in its place. Returns its window, whose decor view the parent shows.
     */
    Window startActivity(String id, Intent intent) {
        Record record = records.get(id);
        if (record != null && (!record.intent.filterEquals(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
            destroyActivity(id, true);
            record = null;
        }
        if (record == null) {
            Activity activity;
            try {
                ActivityInfo info = parent.getPackageManager().getActivityInfo(intent.getComponent(), 0);
                // Each hosted screen gets a base context of its own, as under LocalActivityManager: what it registers
                // and unregisters (receivers) is its own, apart from the hub's.
                Context base = parent.createConfigurationContext(parent.getResources().getConfiguration());
                activity = instrumentation.newActivity(Class.forName(intent.getComponent().getClassName()), base, null,
                        parent.getApplication(), intent, info, parent.getTitle(), parent, id, null);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | PackageManager.NameNotFoundException e) {
                Log.logErrorThrowable("ChildActivityManager", "cannot start " + intent, e);
                return null;
            }
            record = new Record(intent, activity);
            records.put(id, record);
            instrumentation.callActivityOnCreate(activity, null);
            instrumentation.callActivityOnStart(activity);
        }
        if (current != null && current != record) {
            pause(current);
        }
        current = record;
        if (parentResumed) {
            resume(record);
        }
        return record.activity.getWindow();
    }

    /** Ends the screen under the id; it is no longer shown. */
    void destroyActivity(String id, boolean finish) {
        Record record = records.remove(id);
        if (record == null) {
            return;
        }
        pause(record);
        if (!record.stopped) {
            instrumentation.callActivityOnStop(record.activity);
        }
        instrumentation.callActivityOnDestroy(record.activity);
        if (current == record) {
            current = null;
        }
    }

    /** The screen under the id, or null when none has been started there. */
    Activity getActivity(String id) {
        Record record = records.get(id);
        return record == null ? null : record.activity;
    }

    Activity getCurrentActivity() {
        return current == null ? null : current.activity;
    }

    void dispatchResume() {
        parentResumed = true;
        if (current != null) {
            resume(current);
        }
    }

    void dispatchPause(boolean finishing) {
        parentResumed = false;
        if (current != null) {
            pause(current);
        }
    }

    void dispatchStop() {
        for (Record record : records.values()) {
            if (!record.stopped) {
                pause(record);
                instrumentation.callActivityOnStop(record.activity);
                record.stopped = true;
            }
        }
    }

    void dispatchDestroy(boolean finishing) {
        for (String id : records.keySet().toArray(new String[0])) {
            destroyActivity(id, finishing);
        }
    }

    private void resume(Record record) {
        if (record.stopped) {
            instrumentation.callActivityOnRestart(record.activity);
            instrumentation.callActivityOnStart(record.activity);
            record.stopped = false;
        }
        if (!record.resumed) {
            instrumentation.callActivityOnResume(record.activity);
            record.resumed = true;
        }
    }

    private void pause(Record record) {
        if (record.resumed) {
            instrumentation.callActivityOnPause(record.activity);
            record.resumed = false;
        }
    }
}
