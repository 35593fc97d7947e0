/*
 * Runs one line selection through the LineSelectManager singleton and blocks the background thread
 * until a callback reports the outcome, the task is cancelled, or 60 seconds pass. selectLine
 * starts the selection and then waits on lock. The LineSelectCallback methods fill the shared
 * SelectLineResult and release the waiter through recordSelectResult. onCancelHook wakes the
 * waiter and cancels the selection, so both the result and the selectDone flag are shared between
 * the waiting thread and whichever thread delivers the callback.
 */
package com.garsadex.vpn.client.detect.model;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.detect.vo.SelectLineResult;
import com.garsadex.vpn.client.service.line.LineCommand;
import com.garsadex.vpn.client.service.line.LineInfo;
import com.garsadex.vpn.client.service.line.LineSelectCallback;
import com.garsadex.vpn.client.service.line.LineSelectManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

public class LineSelectTask extends AbstractTask implements LineSelectCallback {
    private static final String TAG = LineSelectTask.class.getSimpleName();

    /**
     * The single result instance that the callbacks fill in and that both selectLine and
     * produceResult return; if no callback arrives, its fields keep their defaults.
     */
    private SelectLineResult result = new SelectLineResult();
    /**
     * Monitor shared by the waiting thread in selectLine and the threads that run
     * recordSelectResult and onCancelHook.
     */
    private Object lock             = new Object();
    /**
     * Set only inside the lock by recordSelectResult, so a callback that fires before the wait
     * starts is not missed; the waiter then skips waiting.
     */
    private boolean selectDone      = false;
    private String lineGroup;

    @Override
    protected TaskResult runInBackground(Object[] params) {
        // The params are cast to Void[] but selectLine does not read them.
        return selectLine((Void[]) params);
    }

    @Override
    public TaskResult produceResult() {
        return getListener();
    }

    public LineSelectTask(Context context, String lineName, String group) {
        super(context, lineName);
        lineGroup = group;
    }

    public SelectLineResult getListener() {
        return result;
    }

    @Override
    protected void onCancelHook() {
        super.onCancelHook();
        // Wakes selectLine before cancelling on the manager, so a cancelled task returns its
        // current result at once instead of waiting out the 60 second limit.
        synchronized (lock) {
            lock.notifyAll();
        }
        LineSelectManager.getInstance().cancelSelection(LineCommand.OTHER);
    }

    protected SelectLineResult selectLine(Void... params) {
        // Cleared at the start of each run so that a finished earlier run does not make this one
        // skip its wait.
        selectDone = false;
        // The wait happens only when startSelection returns true and no callback has completed
        // yet, for example when the callback already ran during startSelection; otherwise the
        // result is returned as it stands.
        if (LineSelectManager.getInstance().startSelection(this.lineGroup, LineCommand.OTHER,
                this, null) && !selectDone) {
            try {
                // we need to wait the select's result,
                // so we must hold on wait until the select manager back to us.
                Log.logDebug(TAG, "waiting select result.....");
                synchronized (lock) {
                    // Re-checked under the lock because a callback may finish between the check
                    // above and taking the lock; without this the thread would wait the full
                    // timeout after the result had already arrived.
                    if (!selectDone) {
                        // A single wait of at most 60000 ms; on timeout the method returns
                        // whatever the result object holds at that point.
                        lock.wait(60000L);
                    }
                }
                Log.logDebug(TAG, "waiting select result over");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The result fields are written before the lock is taken, so the waiter sees them once it
     * reacquires the lock after notifyAll.
     */
    private void recordSelectResult(boolean success, int errorCode, int errorStringRes) {
        Log.logDebug(TAG, "onSelectLineOver..succ:" + success + " errorcode:" + errorCode);
        result.errorCode = errorCode;
        result.errorResId = errorStringRes;
        result.success = success;
        synchronized (lock) {
            selectDone = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onSelectSuccess(LineInfo lineInfo) {
        // Success needs a non-null lineInfo with both selectedUrl and ipUrl non-empty. If either
        // is empty, the case is recorded as a failure with code -5 and the generic
        // select-line-fail string, not the string that onSelectFailed maps -5 to.
        if (lineInfo != null && !TextUtils.isEmpty(lineInfo.selectedUrl) &&
                !TextUtils.isEmpty(lineInfo.ipUrl)) {
            Log.logDebug(TAG, String.format("select line success, line result:%s", lineInfo));
            result.vpnAddr = lineInfo.ipUrl;
            result.vpnDomainAddr = lineInfo.selectedUrl;
            recordSelectResult(true, 0, 0);
        } else {
            Log.logDebug(TAG, "select line success,but the addr is empty");
            recordSelectResult(false, -5, R.string.connect_error_select_line_fail);
        }
    }

    @Override
    public void onSelectFailed(int errorCode) {
        int stringId = R.string.connect_error_select_line_fail;
        Log.logDebug(TAG, "selectLineError..code:" + errorCode);
        // Chooses the string resource for each code, for example onSelectFailed(-2) records
        // success false, errorCode -2 and offline_alert_info. An unlisted code such as -3 keeps
        // connect_error_select_line_fail.
        switch (errorCode) {
            case -5:
                stringId = R.string.connect_out_of_memory;
                break;
            case -4:
                stringId = R.string.connect_error_addr_error_format;
                break;
            case -2:
                stringId = R.string.offline_alert_info;
                break;
            case -1:
                stringId = R.string.connect_error_empty_addr;
                break;
            default:
                break;
        }
        recordSelectResult(false, errorCode, stringId);
    }
}
