/*
 * Runs one native line-selection pass on its own thread and reports the outcome through a
 * LineTaskCallback, either directly on that thread or by posting to the request's Handler. The
 * task's monitor guards the cancel flag and the native selector handle. That lets cancel interrupt
 * a selection in progress while run creates, uses and destroys the handle. A task is single-use:
 * start throws on a second call.
 */
package com.garsadex.vpn.client.service.line;

import android.os.Handler;

import com.garsadex.vpn.client.service.logging.AppLog;

import java.util.Arrays;

public class LineSelectionTask {
    private static final String TAG = "LineSelectionTask";

    static {
        // The selector natives live in the HTTP library; line selection may run before any
        // HttpRequest has loaded it.
        System.loadLibrary("http");
    }

    /**
     * One runnable instance is reused for every post so cancel can remove a pending delivery with
     * removeCallbacks.
     */
    private final Runnable mCallbackRunnable = new CallbackRunnable(this);
    /* package */ UserTaskInfo mUserTaskInfo;
    /* package */ LineInfo mLineResult;
    /* package */ int mErrorCode = 0;
    /* package */ final LineTaskCallback mCallback;
    private final String mInputUrl;
    private final Handler mHandler;

    @SuppressWarnings("FieldCanBeLocal")
    private Thread mThread;

    @SuppressWarnings("FieldCanBeLocal")
    private long mNativeSelector;

    @SuppressWarnings("FieldCanBeLocal")
    private boolean mCanceled;

    public LineSelectionTask(UserTaskInfo userTaskInfo, LineTaskCallback callback) {
        if (userTaskInfo == null || callback == null) {
            throw new IllegalArgumentException("callback cannot be empty/null");
        }
        this.mUserTaskInfo = userTaskInfo;
        this.mInputUrl = userTaskInfo.inputUrl;
        this.mHandler = userTaskInfo.handler;
        this.mCallback = callback;
    }

    public synchronized void start() {
        if (mThread != null) {
            throw new IllegalStateException("cannot start LineSelectionTask twice");
        }

        mThread = new Thread(new ThreadRunner(this), "LineSelectionTaskThread");
        mThread.start();
    }

    public synchronized void cancel() {
        mCanceled = true;
        if (mHandler != null) {
            mHandler.removeCallbacks(mCallbackRunnable);
        }
        if (mNativeSelector != 0) {
            cancelSelectorNative(mNativeSelector);
        }
    }

    final void run() {
        synchronized (LineSelectionTask.this) {
            if (mCanceled) {
                return;
            }

            // Creation happens under the lock, so a concurrent cancel either stops run at the
            // check above or sees the handle and cancels it.
            mNativeSelector = createSelectorNative(mInputUrl);
            // A zero handle means creation failed and is reported as -5, the same code used when
            // the selection itself fails.
            if (mNativeSelector == 0) {
                // error
                dispatchSelectLineFailed(-5);
                return;
            }
        }
        boolean result;
        try {
            // Runs outside the lock because it blocks for the whole selection; holding the lock
            // would keep cancel waiting until it finished.
            result = performLineSelectionNative(mNativeSelector);
            if (!result) {
                AppLog.error(TAG, "native callback failed");
                dispatchSelectLineFailed(-5);
            }
        } finally {
            synchronized (LineSelectionTask.this) {
                // Destroyed and zeroed in finally so the handle is released even if selection
                // throws, and a later cancel sees 0 and skips native code.
                destroySelectorNative(mNativeSelector);
                mNativeSelector = 0;
            }
        }
    }

    private void dispatchSelectLineFailed(int code) {
        AppLog.error(TAG, "dispatchSelectLineFailed() called with: " + "code = [" + code + "]");
        synchronized (LineSelectionTask.this) {
            if (mCanceled) {
                return;
            }
        }

        // Without a Handler the failure is reported on the worker thread; otherwise the code is
        // stored and the shared runnable is posted.
        if (mHandler == null) {
            mCallback.onSelectFailed(code, mUserTaskInfo);
        } else {
            this.mErrorCode = code;
            mHandler.post(mCallbackRunnable);
        }
    }

    // callback from native
    @SuppressWarnings("unused")
    private void dispatchSelectLineSuccess(String url, String ipAddress, int nSelectLineResult, String[] candidates) {
        AppLog.debug(TAG, "dispatchSelectLineSuccess() called with: " + "selectedUrl = [" + url + "], ipUrl = [" +
                ipAddress + "], type = [" + nSelectLineResult + "], candidates = [" + Arrays.toString(candidates) +
                "]");
        LineInfo lineResult = new LineInfo(url, nSelectLineResult, ipAddress, candidates);

        synchronized (LineSelectionTask.this) {
            if (mCanceled) {
                return;
            }
        }

        if (mHandler == null) {
            mCallback.onSelectSuccess(lineResult, mUserTaskInfo);
        } else {
            // Resets mErrorCode to 0 alongside storing the result, since the same posted runnable
            // serves both outcomes.
            mErrorCode = 0;
            this.mLineResult = lineResult;
            mHandler.post(mCallbackRunnable);
        }
    }

    private native long createSelectorNative(String url);

    private native void cancelSelectorNative(long selector);

    private native boolean performLineSelectionNative(long selector);

    private native void destroySelectorNative(long selector);

}
