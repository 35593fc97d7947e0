/*
 * Coordinates line selection requests: startSelection either answers at once from
 * LineCacheManager's cache or launches a LineSelectionTask, tracking at most one running task per
 * LineCommand in two concurrent maps. The manager is the task's LineTaskCallback, so completion
 * returns here. There the maps are cleaned up, type-2 results are cached, and the caller's
 * LineSelectCallback is invoked on whatever thread the task delivers on.
 */
package com.garsadex.vpn.client.service.line;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.garsadex.vpn.client.service.logging.AppLog;

import java.util.concurrent.ConcurrentHashMap;

public class LineSelectManager implements LineTaskCallback {

    private static final String TAG = "LineSelectManager";
    private Handler mHandler = null;
    /**
     * Both maps are keyed by command type; the UserTaskInfo map records which request owns a slot,
     * so a finished older task cannot evict a newer one.
     */
    private ConcurrentHashMap<LineCommand, LineSelectionTask> mTasks = new ConcurrentHashMap<LineCommand, LineSelectionTask>();
    private ConcurrentHashMap<LineCommand, UserTaskInfo> mTaskInfos = new ConcurrentHashMap<LineCommand, UserTaskInfo>();

    LineSelectManager() {
        // handler
        initReconnectThread();
    }

    public static final LineSelectManager getInstance() {
        return ManagerHolder.instance;
    }

    @Override
    public void onSelectSuccess(LineInfo line, UserTaskInfo userTaskInfo) {
        AppLog.info(TAG, "select line success. " + line.toString());
        // The conditional remove clears the slot only while it still belongs to this request.
        removeTask(userTaskInfo.taskType, userTaskInfo);
        // Only type-2 results are written to the cache, and the cached path in startSelection also
        // rebuilds its LineInfo with type 2.
        if (line.type == 2) {
            // cache the result
            LineCacheManager.getInstance().updateCache(userTaskInfo.inputUrl, userTaskInfo.networkType,
                    line);
        }

        userTaskInfo.callback.onSelectSuccess(line);
    }

    @Override
    public void onSelectFailed(int error, UserTaskInfo userTaskInfo) {
        AppLog.error(TAG, "select line failed, error:" + error);
        this.removeTask(userTaskInfo.taskType, userTaskInfo);

        userTaskInfo.callback.onSelectFailed(error);
    }

    /**
     * start a select line task
     *
     * @param commandType
     *            task type {@link LineCommand}
     * @return true if start ok
     */
    public boolean startSelection(String inputUrl, LineCommand commandType,
            LineSelectCallback listener, Handler handler) {

        // Invalid arguments throw; false is reserved for an uninitialized cache, where no network
        // info is available.
        if (commandType == null || TextUtils.isEmpty(inputUrl) || listener == null) {
            throw new IllegalArgumentException("inputUrl/callback cannot be empty/null");
        }

        AppLog.info(TAG, "start line selection, task type:" + commandType);

        final LineCacheManager lCache = LineCacheManager.getInstance();
        final NetworkTypeInfo netInfo = lCache.getNetworkInfo();
        if (netInfo == null) {
            return false;
        }

        // For connect and network-change requests, a still-valid cache entry holding both URLs and
        // at least one candidate is delivered synchronously on the calling thread and no task
        // starts; other commands, and cache misses, fall through to a new selection.
        switch (commandType) {
            case CONNECT:
            case NETWORK_CHANGE:
                // check if we need reselect line
                if (!lCache.needsReselect(inputUrl)) {
                    String[] line = lCache.getLines(netInfo.type);
                    String[] candidates = lCache.getCandidates(netInfo.type);
                    if (line != null && line.length > 1 && candidates.length > 0) {
                        LineInfo info = new LineInfo(line[0], 2, line[1],
                                candidates);
                        AppLog.info(TAG, "Do not need select line again.");
                        listener.onSelectSuccess(info);
                        return true;
                    }
                }
                break;
            default:
                break;
        }

        // cancel the same task type if it is running
        LineSelectionTask sameTask = mTasks.get(commandType);
        // A second request of the same type cancels the running task before it is replaced in both
        // maps.
        if (sameTask != null) {
            AppLog.warn(TAG, "Reduplicate line selection task.");
            sameTask.cancel();
            this.removeTask(commandType);
        }

        // A null handler is allowed; the task then reports on its own worker thread.
        UserTaskInfo userTaskInfo = new UserTaskInfo(inputUrl, commandType, netInfo, listener,
                handler);
        LineSelectionTask task = new LineSelectionTask(userTaskInfo, this);
        task.start();

        this.putTask(commandType, task);
        mTaskInfos.put(commandType, userTaskInfo);
        return true;
    }

    public void cancelSelection(LineCommand commandType) {
        // Cancelling a command type with no running task does nothing.
        LineSelectionTask task = mTasks.get(commandType);
        if (task != null) {
            task.cancel();
            this.removeTask(commandType);
        }
    }

    private void putTask(LineCommand key, LineSelectionTask task) {
        mTasks.put(key, task);
    }

    private void removeTask(LineCommand key) {
        mTasks.remove(key);
        mTaskInfos.remove(key);
    }

    private void removeTask(LineCommand key, UserTaskInfo info) {
        if (mTaskInfos.remove(key, info)) {
            mTasks.remove(key);
        }
    }

    private void initReconnectThread() {
        // create reconnect thread
        HandlerThread handlerThread = new HandlerThread("RECONNECT_THREAD");
        handlerThread.start();

        // create reconnect handler
        this.mHandler = new Handler(handlerThread.getLooper());
    }
}
