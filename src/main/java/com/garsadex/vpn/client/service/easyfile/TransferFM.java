/*
 * Queues, runs and tracks file uploads and downloads for a native transfer engine, keeping each
 * task's state in a FileEntry's metadata and saving it through SettingManager. Requests from
 * uploadFile and downloadFile become copies in per-direction pending maps, and
 * startTransferNextOnThread starts a TransferDownloadTask or TransferUploadTask thread when no
 * task of that direction is active. startDownloadNext and startUploadNext each run one task: they
 * create a native job, mark the entry running, treat the return of the native call as the job's
 * end, record completion or failure and then chain to the next task. Progress and cookie callbacks
 * find the running entry by job ID and update both the in-memory map and the saved record, with
 * time-based throttling. The maps are mostly accessed under the TransferFM.class monitor, while
 * public operations, the handler and the pause handshake flags use the instance's own monitor.
 */
package com.garsadex.vpn.client.service.easyfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garsadex.vpn.client.service.easyfile.common.EFSException;
import com.garsadex.vpn.client.service.easyfile.common.EFSPathFile;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Metadata fields carry the task state: level holds the native job ID (-1 when not running), hash
 * the destination path, timestamp the bytes done, owner the engine's cookie, and index is 0 for
 * downloadFile entries, 1 for uploadFile entries and 2 after setCompletedTask; count is 0 after
 * setPenddingTask, 1 after setTransferingTask, 2 after setPausedTask, 3 after setCompletedTask and
 * 4 after setFailedTask.
 */
public class TransferFM {

    private static final int MAX_TRANSFER_NUM = 100;

    private static final String TAG = "efs";

    /**
     * Built when the class loads, so the constructor's read of the saved transfer list happens
     * then; getInstance builds a new one only after destroy has cleared this field.
     */
    private static TransferFM instance = new TransferFM();

    /**
     * pauseTask follows this with waitPauseEnd, because the job's worker returns from its own
     * native call separately.
     */
    public native void efsPause(int jobID) throws EFSException;

    /**
     * startUploadNext treats the return of this call as the end of the job and reads failures from
     * the thrown EFSException's error number.
     */
    public native void efsUpload(int jobID, EFSPathFile dstPath, String srcPath,
                                 String option, String opValue, boolean secret) throws EFSException;

    /**
     * Used the same way by startDownloadNext: the return ends the job and the error number decides
     * between completed and failed.
     */
    public native void efsDownload(int jobID, EFSPathFile srcPath, String dstPath,
                                   String option, String opValue, boolean secret) throws EFSException;

    /**
     * Continues a job from a saved cookie: callers pass the entry's owner field, filled in by
     * cookieCallback, as the version argument.
     */
    public native void efsResume(int jobID, String version, String option,
                                 String opValue, boolean secret) throws EFSException;

    /**
     * Used for broadcasts; sending is skipped while it is null, before initContext or after clean.
     */
    Context mContext;
    CloudFMListener mListener;

    /**
     * Minimum gap in milliseconds between two handled progress callbacks of one job, unless the
     * callback reports completion.
     */
    private final long MAX_UPDATE_PROGRESS_TIME = 800;
    /**
     * Minimum gap in milliseconds between two saves of a job's progress to SettingManager.
     */
    private final long MAX_UPDATE_JSONFILE_TIME = 5000;

    /**
     * While true, startTransferNextOnThread starts nothing; pauseAllTask sets it and any new
     * upload, download or resume request clears it.
     */
    private boolean bStartNone = false;

    /**
     * Snapshots taken by pauseAllTask so resumeLastAllTask can restart the same tasks; both lists
     * are emptied at the start of each pauseAllTask.
     */
    private ArrayList<FileEntry> mLastPendingTasks = new ArrayList<FileEntry>();
    private ArrayList<FileEntry> mLastTransferingTasks = new ArrayList<FileEntry>();

    /**
     * Queued tasks per direction, keyed by SettingManager.buildTransferKey and holding the copy()
     * of each queued entry.
     */
    private Map<String, FileEntry> mDownloadPendding = new HashMap<String, FileEntry>();
    private Map<String, FileEntry> mUploadPendding = new HashMap<String, FileEntry>();
    /**
     * Entries with a running native job, keyed the same way; progress and cookie callbacks search
     * it by the entry's level.
     */
    private Map<String, FileEntry> mTransferingTask = new HashMap<String, FileEntry>();
    /**
     * Last handled progress time per job ID for the 800 ms throttle; an absent ID counts as time
     * 0, so a job's first callback always passes.
     */
    private Map<Integer, Long> mCurrentTime = new HashMap<Integer, Long>();
    /**
     * Pause handshake flags: the workers clear them when a job begins and notifyPauseEnd sets them
     * when it ends; read and written under this instance's monitor in waitPauseEnd and
     * notifyPauseEnd.
     */
    private boolean mUploadEnd = false;
    private boolean mDownloadEnd = false;
    /**
     * Last save time per job ID for the 5000 ms throttle.
     */
    private Map<Integer, Long> mUpdateJsonFileTime = new HashMap<Integer, Long>();
    /**
     * Receives what=1 progress messages, what=2 started messages and what=3 list messages, the
     * first two carrying an entry copy.
     */
    private Handler mHandler;

    /**
     * A new instance's pending and transferring maps start empty, so saved entries with count 0 or
     * 1 are rewritten as paused rather than left showing an active state that nothing runs; they
     * are not requeued automatically.
     */
    private TransferFM() {
        List<FileEntry> entries = SettingManager.getInstance().getTransferList();
        for (FileEntry entry : entries) {
            if (entry.getMetadata().getCount() == 1
                    || entry.getMetadata().getCount() == 0) {
                setPausedTask(entry);
            }
        }
    }

    /**
     * Synchronized so that, after destroy, only one caller builds the replacement instance.
     */
    public synchronized static TransferFM getInstance() {
        if (instance == null) {
            instance = new TransferFM();
        }

        return instance;
    }

    /**
     * Returns the static instance rather than this; they are the same object unless destroy ran in
     * between.
     */
    public TransferFM initContext(Context context) {
        mContext = context;
        return instance;
    }

    /**
     * Handles a progress report where now is the byte count reached out of total. A report is
     * handled if it completes the job or if at least 800 ms passed since the last handled one:
     * with the last at 10,000 ms, a report at 10,500 ms with now below total is dropped, while one
     * at 10,800 ms goes through. A handled report writes now into timestamp, refreshes
     * mTransferingTask and posts what=1; the saved record is rewritten at most every 5000 ms or on
     * completion. Exceptions are logged, not thrown.
     */
    public void progressCallBack(int jobID, int total, int now, byte[] data) {
        try {
            Long mLastUpdataTime = mCurrentTime.get(jobID);
            long diff;
            if (mLastUpdataTime == null) {
                diff = 0;
            } else {
                diff = mLastUpdataTime;
            }

            if (total == now || System.currentTimeMillis() - diff >= MAX_UPDATE_PROGRESS_TIME) {
                mCurrentTime.remove(jobID);
                Log.logInfo(TAG, "start progressCallBack jobid:" + jobID
                        + " total:" + total + " now:" + now);
                mCurrentTime.put((int) jobID, System.currentTimeMillis());
                // Only an entry that setTransferingTask marked with count 1 and this job ID is
                // found, and the value returned is the saved record, not the map's copy.
                FileEntry entry = getTransfingTaskFromJobId(jobID);
                if (entry != null && entry.getMetadata() != null) {
                    entry.getMetadata().setTimestamp(now);
                    String key = SettingManager.getInstance().buildTransferKey(entry);
                    synchronized (TransferFM.class) {
                        // pauseTask and pauseAllTask save their paused records from the map's
                        // copy, so mirroring here keeps the latest byte count in what they save.
                        mTransferingTask.put(key, entry.copy());
                    }

                    sendUpdateProgressMsg(entry);

                    Long mLastUpdateJsonFileTime = mUpdateJsonFileTime.get(jobID);
                    long jsonFileTime;
                    if (mLastUpdateJsonFileTime == null) {
                        jsonFileTime = 0;
                    } else {
                        jsonFileTime = mLastUpdateJsonFileTime;
                    }
                    if (total == now
                            || System.currentTimeMillis() - jsonFileTime >= MAX_UPDATE_JSONFILE_TIME) {
                        mUpdateJsonFileTime.remove(jobID);
                        mUpdateJsonFileTime.put(jobID, System.currentTimeMillis());
                        SettingManager.getInstance().saveTransferInfo(entry);
                        // On completion both throttle entries are dropped so the maps do not keep
                        // times for finished jobs.
                        if (total == now) {
                            mCurrentTime.remove(jobID);
                            mUpdateJsonFileTime.remove(jobID);
                        }
                    }
                } else {
                    Log.logWarn(TAG,
                            "progressCallBack getTaskFromJobId failed, jobid:" + jobID);
                }
            }
        } catch (Exception e) {
            Log.logWarnThrowable(TAG, "progressCallBack exception.", e);
        }
    }

    /**
     * Returns the saved record of the running entry whose level equals the job ID, or null when
     * none matches, the map is empty or the ID is negative, which is the level of entries not
     * running.
     */
    private FileEntry getTransfingTaskFromJobId(int jobid) {
        synchronized (TransferFM.class) {
            if (mTransferingTask.size() == 0 || jobid < 0) {
                Log.logInfo(TAG, "getTransfingTaskFromJobId return null, jobid:" + jobid);
                return null;
            }
            Iterator<FileEntry> iterator = mTransferingTask.values().iterator();
            while (iterator.hasNext()) {
                FileEntry entry = iterator.next();
                if (entry.getMetadata().getLevel() == jobid
                        && entry.getMetadata().getCount() == 1) {
                    Log.logInfo(TAG, "getTransferingTask name:" + entry.getName());
                    return SettingManager.getInstance().getTransferInfo(entry);
                }
            }
            return null;
        }
    }

    /**
     * Posts a copy of the entry rather than the entry itself; the handler is read under this
     * instance's monitor because setHandler swaps it under the same lock.
     */
    private void sendUpdateProgressMsg(FileEntry entry) {
        Message msg;
        FileEntry fileEntry = entry.copy();
        synchronized (this) {
            if (mHandler != null) {
                msg = mHandler.obtainMessage(1, fileEntry);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Posts what=3 with no payload.
     */
    private void sendUpdateTransfer() {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(3);
            msg.sendToTarget();
        }
    }

    /**
     * Publishes one entry's state: timestamp goes out as the progress, count as the status, hash
     * as the destination path and index as the direction. Null entries, which
     * getTransferingTaskFromType returns when nothing runs, are ignored.
     */
    private void sendBroadcast(FileEntry entry) {
        if (entry == null || entry.getMetadata() == null) {
            return;
        }
        Intent intent = new Intent("com.garsadex.efs.transfer");
        Bundle bundle = new Bundle();
        bundle.putLong("transfer_progress", entry.getMetadata().getTimestamp());
        bundle.putInt("transfer_statue", entry.getMetadata().getCount());
        bundle.putString("file_name", entry.getName());
        bundle.putString("file_path", entry.getPath());
        bundle.putString("file_dst_path", entry.getMetadata().getHash());
        bundle.putString("file_icon", entry.getExtension());
        bundle.putLong("file_size", entry.getSize());
        bundle.putInt("transfer_type", entry.getMetadata().getIndex());
        intent.putExtras(bundle);
        if (mContext != null) {
            // Only the app's own receivers get the file names and paths.
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Signals only that the transfer list changed; the intent carries no extras.
     */
    private void sendTransferChanger() {
        Intent intent = new Intent("com.garsadex.efs.change.transfer");
        if (mContext != null) {
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Stores the cookie reported for a running job in the entry's owner field, both in the saved
     * record and in mTransferingTask; the next start of that entry sees a non-empty owner and
     * calls efsResume with it instead of starting over.
     */
    public void cookieCallback(int jobID, String cookie, byte[] data) {
        FileEntry entry = getTransfingTaskFromJobId(jobID);
        if (entry != null && entry.getMetadata() != null) {
            entry.getMetadata().setOwner(cookie);
            SettingManager.getInstance().saveTransferInfo(entry);
            String key = SettingManager.getInstance().buildTransferKey(entry);
            synchronized (TransferFM.class) {
                mTransferingTask.put(key, entry.copy());
            }
        } else {
            Log.logWarn(TAG, "cookieCallback getTaskFromJobId failed, jobid:" + jobID);
        }
    }

    /**
     * Stops everything and remembers it: running entries go to mLastTransferingTasks and queued
     * ones to mLastPendingTasks, all are saved as paused, and bStartNone blocks new workers until
     * a new request or resumeLastAllTask. Unlike pauseTask, it does not wait for the workers to
     * return from their native calls.
     */
    public synchronized void pauseAllTask() {
        bStartNone = true;
        mLastPendingTasks.clear();
        mLastTransferingTasks.clear();

        int error;
        ArrayList<FileEntry> entrys = new ArrayList<FileEntry>();
        entrys.addAll(mTransferingTask.values());
        for (FileEntry entry : entrys) {
            // Entries with a level below 0 have no native job to pause and are skipped.
            if (entry != null && entry.getMetadata().getLevel() >= 0) {
                mLastTransferingTasks.add(entry);
                try {
                    // The paused record is saved and broadcast before efsPause, so a failing
                    // efsPause still leaves it saved; the broadcast in the catch only repeats the
                    // state.
                    setPausedTask(entry);
                    efsPause(entry.getMetadata().getLevel());
                } catch (EFSException exception) {
                    error = exception.getError();
                    Log.logWarn(TAG, "efsPause error, errno:" + error);
                    sendBroadcast(entry);
                }
            } else {
                Log.logWarn(TAG, "pauseAllTask not found transfering task or task has pause");
            }
        }
        // Cleared here in one step; the workers' own removal later finds nothing.
        mTransferingTask.clear();

        entrys.clear();
        // A snapshot list is walked because setPausedTask removes keys from the pending maps,
        // which must not change while they are iterated.
        entrys.addAll(mDownloadPendding.values());
        for (FileEntry entry : entrys) {
            // The saved record, not the queued copy, is what gets paused and remembered; entries
            // without a record are dropped.
            entry = SettingManager.getInstance().getTransferInfo(entry);
            if (entry == null) {
                Log.logWarn(TAG, "pauseAllTask not found download pendding task or task has pause");
            } else {
                mLastPendingTasks.add(entry);
                setPausedTask(entry);
            }
        }
        mDownloadPendding.clear();

        entrys.clear();
        entrys.addAll(mUploadPendding.values());
        for (FileEntry entry : entrys) {
            entry = SettingManager.getInstance().getTransferInfo(entry);
            if (entry == null) {
                Log.logWarn(TAG, "pauseAllTask not found upload pendding task or task has pause");
            } else {
                mLastPendingTasks.add(entry);
                setPausedTask(entry);
            }
        }
        mUploadPendding.clear();
    }

    /**
     * Undoes pauseAllTask: queued entries go back through resumeTask, and each entry that was
     * running is handed to its own DispatchTransferTask thread. bStartNone is cleared even when
     * both lists are empty, in which case nothing else happens, not even the what=3 message.
     */
    public synchronized void resumeLastAllTask() {
        bStartNone = false;
        if (mLastTransferingTasks.size() != 0
                || mLastPendingTasks.size() != 0) {
            // The private resumeTask only requeues or completes; it starts no thread.
            for (FileEntry entry : mLastPendingTasks) {
                resumeTask(entry);
            }

            for (FileEntry entry : mLastTransferingTasks) {
                DispatchTransferTask task =
                        new DispatchTransferTask(this, entry);
                new Thread(task).start();
            }

            // Emptied so a second call does not restart the same tasks.
            mLastPendingTasks.clear();
            mLastTransferingTasks.clear();

            sendUpdateTransfer();
        }
    }

    /**
     * Queues an entry under its direction, editing the given entry's metadata in place and storing
     * a copy: count becomes 0, length holds the time of this queuing and offset keeps the time of
     * the first one. An entry first queued at 1,000 ms and requeued at 5,000 ms has length 5,000
     * and offset 1,000. An index other than 0 or 1 is saved but enters no queue.
     */
    private void setPenddingTask(final FileEntry fileEntry) {
        if (fileEntry == null || fileEntry.getMetadata() == null) {
            return;
        }
        Log.logInfo(TAG, "enter to setPenddingTask, file:" + fileEntry.getName());
        FileMetadata metadata = fileEntry.getMetadata();
        metadata.setLength(System.currentTimeMillis());
        metadata.setCount(0);
        if (metadata.getOffset() == 0) {
            metadata.setOffset(metadata.getLength());
        }
        synchronized (TransferFM.class) {
            String key = SettingManager.getInstance().buildTransferKey(fileEntry);
            if (fileEntry.getMetadata().getIndex() == 0) {
                mDownloadPendding.put(key, fileEntry.copy());
            }
            if (fileEntry.getMetadata().getIndex() == 1) {
                mUploadPendding.put(key, fileEntry.copy());
            }
        }
        SettingManager.getInstance().saveTransferInfo(fileEntry);
    }

    /**
     * Returns the saved record of the first entry of that direction's queue after sorting with
     * TransferSortComparator, or null when the queue is empty or the record is gone. The entry
     * stays queued; startDownloadNext and startUploadNext remove it when they start it.
     */
    final FileEntry getPenddingTask(int type) {
        FileEntry entry = null;
        synchronized (TransferFM.class) {
            if (type == 0) {
                if (mDownloadPendding.size() > 0) {
                    List<Map.Entry<String, FileEntry>> list =
                            new ArrayList<Map.Entry<String, FileEntry>>(mDownloadPendding.entrySet());
                    Collections.sort(list, new TransferSortComparator(this));
                    entry = SettingManager.getInstance().getTransferInfo(list.get(0).getValue());
                }
            }
            if (type == 1) {
                if (mUploadPendding.size() > 0) {
                    List<Map.Entry<String, FileEntry>> list =
                            new ArrayList<Map.Entry<String, FileEntry>>(mUploadPendding.entrySet());
                    Collections.sort(list, new TransferSortComparator(this));
                    entry = SettingManager.getInstance().getTransferInfo(list.get(0).getValue());
                }
            }
        }
        return entry;
    }

    /**
     * Marks an entry holding a job ID (level 0 or above) as running: count 1, a copy in
     * mTransferingTask and the saved record are written together under the class lock, then the
     * handler gets what=2. Callbacks can find the job only after this, which is why the workers
     * call it before the native transfer.
     */
    private void setTransferingTask(final FileEntry fileEntry) {
        if (fileEntry == null || fileEntry.getMetadata() == null
                || fileEntry.getMetadata().getLevel() < 0) {
            Log.logWarn(TAG, "setTransferingTask failed");
            return;
        }
        Log.logInfo(TAG, "setTransferingTask, file:" + fileEntry.getName()
                + " jobid :" + fileEntry.getMetadata().getLevel()
                + " status:" + fileEntry.getMetadata().getCount());
        // Changes the caller's entry in place; the log above still shows the previous count.
        fileEntry.getMetadata().setCount(1);
        synchronized (TransferFM.class) {
            String key = SettingManager.getInstance().buildTransferKey(fileEntry);
            mTransferingTask.put(key, fileEntry.copy());
            SettingManager.getInstance().saveTransferInfo(fileEntry);
        }

        synchronized (this) {
            if (mHandler != null) {
                Message msg =
                        mHandler.obtainMessage(2,
                                fileEntry.copy());
                msg.sendToTarget();
            }
        }
    }

    /**
     * Saves a copy as failed (count 4, level -1), drops it from its queue, deletes any local file
     * behind a .share path and broadcasts the failed state.
     */
    private void setFailedTask(final FileEntry fileEntry) {
        if (fileEntry == null || fileEntry.getMetadata() == null) {
            return;
        }
        FileEntry cloneEntry = fileEntry.copy();
        Log.logInfo(TAG, "enter to setFailedTask, file:" + cloneEntry.getName());
        cloneEntry.getMetadata().setLevel(-1);
        cloneEntry.getMetadata().setCount(4);
        String key = SettingManager.getInstance().buildTransferKey(cloneEntry);
        synchronized (TransferFM.class) {
            if (cloneEntry.getMetadata().getIndex() == 0) {
                mDownloadPendding.remove(key);
            }
            if (cloneEntry.getMetadata().getIndex() == 1) {
                mUploadPendding.remove(key);
            }
        }
        SettingManager.getInstance().saveTransferInfo(cloneEntry);
        // Paths starting with /__local/.share name a local file under the user's home directory,
        // removed here once the task fails.
        if (cloneEntry.getPath().startsWith(
                "/__local" + File.separator + ".share")) {
            File file = new File(ESCommon.getInstance().getUserLocalHomeDir()
                    + cloneEntry.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
        sendBroadcast(cloneEntry);
    }

    /**
     * Saves a copy as finished: count 3, level -1, index 2 and offset set to the completion time.
     * It then evicts the destination's parent directory from ESCommon's cache map, deletes any
     * file behind a .share path and broadcasts both the entry and a list change.
     */
    private void setCompletedTask(final FileEntry fileEntry) {
        if (fileEntry == null || fileEntry.getMetadata() == null) {
            return;
        }
        FileEntry cloneEntry = fileEntry.copy();
        Log.logInfo(TAG, "enter to setCompletedTask, file:" + cloneEntry.getName());
        cloneEntry.getMetadata().setLevel(-1);
        cloneEntry.getMetadata().setCount(3);
        cloneEntry.getMetadata().setIndex(2);
        cloneEntry.getMetadata().setOffset(System.currentTimeMillis());
        SettingManager.getInstance().saveTransferInfo(cloneEntry);
        String key = SettingManager.getInstance().buildTransferKey(cloneEntry);
        synchronized (TransferFM.class) {
            if (cloneEntry.getMetadata().getIndex() == 0) {
                mDownloadPendding.remove(key);
            }
            if (cloneEntry.getMetadata().getIndex() == 1) {
                mUploadPendding.remove(key);
            }
        }
        // The destination must contain a slash: for /cloud/docs/a.txt the cache key removed is
        // /cloud/docs, while lastIndexOf returning -1 would make substring throw.
        String parentPath = cloneEntry.getMetadata().getHash();
        int cloudHomeSplit = parentPath.lastIndexOf("/");
        ESCommon.getInstance().getCacheMap().remove(parentPath.substring(0, cloudHomeSplit));
        if (cloneEntry.getPath().startsWith(
                "/__local" + File.separator + ".share")) {
            File file = new File(ESCommon.getInstance().getUserLocalHomeDir() + File.separator
                    + cloneEntry.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
        removeTemShare(cloneEntry);
        sendBroadcast(cloneEntry);
        sendTransferChanger();
    }

    /**
     * Saves a copy as paused (count 2, level -1), drops it from its queue and broadcasts;
     * mTransferingTask and the native job are left to the callers.
     */
    private void setPausedTask(final FileEntry fileEntry) {
        if (fileEntry == null || fileEntry.getMetadata() == null) {
            return;
        }
        FileEntry cloneEntry = fileEntry.copy();
        Log.logInfo(TAG, "enter to setPausedTask, file:" + cloneEntry.getName());
        cloneEntry.getMetadata().setLevel(-1);
        cloneEntry.getMetadata().setCount(2);
        String key = SettingManager.getInstance().buildTransferKey(cloneEntry);
        synchronized (TransferFM.class) {
            if (cloneEntry.getMetadata().getIndex() == 0) {
                mDownloadPendding.remove(key);
            }
            if (cloneEntry.getMetadata().getIndex() == 1) {
                mUploadPendding.remove(key);
            }
        }
        SettingManager.getInstance().saveTransferInfo(cloneEntry);
        sendBroadcast(cloneEntry);
    }

    /**
     * Queues each local file for upload into dstPath and starts at most one upload worker after
     * the loop. Returns how many entries were skipped because their local path did not exist. A
     * file with an existing saved record is renamed when not secret; when secret, the existing
     * transfer is paused and cancelled with deletion before the new one is queued.
     */
    public synchronized int uploadFile(ArrayList<FileEntry> fileEntries, String dstPath,
                                       int transferMode, boolean secret, byte[] data) {
        int failedCount = 0;
        Log.logInfo(TAG, "enter to uploadFile...");
        bStartNone = false;
        for (FileEntry fileEntry : fileEntries) {
            FileEntry cloneEntry = fileEntry.copy();
            if (!EasyFileUtils.pathExists(cloneEntry.getPath())) {
                failedCount++;
                continue;
            }
            // Each request gets a fresh metadata object, so fields from an earlier transfer of the
            // same entry are not carried over.
            FileMetadata metadata = new FileMetadata();
            metadata.setIndex(1);
            metadata.setHash(dstPath + File.separator + cloneEntry.getName());
            metadata.setData(data);
            metadata.setEncrypted(secret);
            cloneEntry.setMetadata(metadata);

            // isTaskExist matches any saved record, including completed, paused or failed ones,
            // not only running transfers.
            if (isTaskExist(cloneEntry)) {
                if (!secret) {
                    cloneEntry = renameTask(cloneEntry);
                } else {
                    pauseTask(cloneEntry, null);
                    cancelTask(cloneEntry, true, null);
                }
            }
            setPenddingTask(cloneEntry);
            // Broadcasts the running upload, if any; sendBroadcast ignores the null returned when
            // none runs.
            sendBroadcast(getTransferingTaskFromType(1));
            sendTransferChanger();
        }
        startTransferNextOnThread(1);

        return failedCount;
    }

    /**
     * Queues one upload without checking that the local path exists. With transferMode 2 and an
     * upload already running, the running one gets mode 1, is paused until its worker returns and
     * is requeued, so both wait in the queue; otherwise an upload worker starts if none runs.
     */
    public synchronized void uploadFile(FileEntry fileEntry, String dstPath,
                                        int transferMode, boolean secret, byte[] data) {
        Log.logInfo(TAG, "enter to uploadFile...");
        bStartNone = false;
        FileEntry cloneEntry = fileEntry.copy();
        FileMetadata metadata = new FileMetadata();
        metadata.setIndex(1);
        metadata.setHash(dstPath + File.separator + cloneEntry.getName());
        metadata.setData(data);
        metadata.setEncrypted(secret);
        cloneEntry.setMetadata(metadata);

        if (isTaskExist(cloneEntry)) {
            if (!secret) {
                cloneEntry = renameTask(cloneEntry);
            } else {
                pauseTask(cloneEntry, null);
                cancelTask(cloneEntry, true, null);
            }
        }
        setPenddingTask(cloneEntry);
        FileEntry runningTransferTask = getTransferingTaskFromType(1);
        // This branch starts no thread: startUploadNext ends each job by calling
        // startTransferNextOnThread(1) itself.
        if (runningTransferTask != null && transferMode == 2) {
            runningTransferTask.getMetadata().setMode(1);
            pauseTask(runningTransferTask, null);
            setPenddingTask(runningTransferTask);
        } else {
            startTransferNextOnThread(1);
        }
        sendBroadcast(runningTransferTask);
        sendTransferChanger();
    }

    public void setListener(CloudFMListener listener) {
        mListener = listener;
    }

    /**
     * Swapped under this instance's monitor, the same lock the senders of what=1 and what=2 hold
     * while reading it.
     */
    public void setHandler(Handler handler) {
        synchronized (this) {
            mHandler = handler;
        }
    }

    /**
     * Queues each cloud entry for download into the user's local home directory and starts at most
     * one download worker after the loop. The name is changed whenever a saved record or a local
     * file already uses the destination, whatever secret is; transferMode is stored on each entry.
     */
    public synchronized void downloadFile(ArrayList<FileEntry> fileEntries, int transferMode,
                                          boolean secret, byte[] data) {
        bStartNone = false;
        for (FileEntry fileEntry : fileEntries) {
            Log.logInfo(TAG, "enter to downloadFile, file name:" + fileEntry.getName());
            FileEntry cloneEntry = fileEntry.copy();
            FileMetadata metadata = new FileMetadata();
            metadata.setIndex(0);
            metadata.setHash(ESCommon.getInstance().getUserLocalHomeAbsolutePath()
                    + File.separator + cloneEntry.getName());
            metadata.setData(data);
            cloneEntry.setMetadata(metadata);

            if (isTaskExist(cloneEntry) || new File(metadata.getHash()).exists()) {
                cloneEntry = renameTask(cloneEntry);
            }
            // Set after any renaming because renameTask returns a new copy.
            cloneEntry.getMetadata().setEncrypted(secret);
            cloneEntry.getMetadata().setMode(transferMode);
            // Read only so the broadcast below reports the running download.
            FileEntry runningTaskEntry =
                    getTransferingTaskFromType(0);
            setPenddingTask(cloneEntry);
            sendBroadcast(runningTaskEntry);
            sendTransferChanger();
        }
        startTransferNextOnThread(0);
    }

    /**
     * Queues one download. The destination is renamed on a clash only when transferMode is not 2,
     * so mode 2 keeps the original local name. With mode 2 and a download running, the new entry
     * is queued first, then the running one is paused until its worker returns and requeued with
     * mode 1; otherwise the entry is queued and a worker starts if none runs.
     */
    public synchronized void downloadFile(FileEntry fileEntry, int transferMode,
                                          boolean secret, byte[] data) {
        Log.logInfo(TAG, "enter to downloadFile, file name:" + fileEntry.getName());
        bStartNone = false;
        FileEntry cloneEntry = fileEntry.copy();
        FileMetadata metadata = new FileMetadata();
        metadata.setIndex(0);
        metadata.setHash(ESCommon.getInstance().getUserLocalHomeAbsolutePath()
                + File.separator + cloneEntry.getName());
        metadata.setData(data);
        cloneEntry.setMetadata(metadata);

        Log.logInfo(TAG, "down file srcpath=" + cloneEntry.getPath());
        Log.logInfo(TAG, "down file dstpath=" + metadata.getHash());

        if ((isTaskExist(cloneEntry) || new File(metadata.getHash()).exists()) && (transferMode != 2)) {
            cloneEntry = renameTask(cloneEntry);
        }
        cloneEntry.getMetadata().setEncrypted(secret);
        cloneEntry.getMetadata().setMode(transferMode);
        FileEntry runningTaskEntry = getTransferingTaskFromType(0);

        if (runningTaskEntry != null && transferMode == 2) {
            runningTaskEntry.getMetadata().setMode(1);
            setPenddingTask(cloneEntry);
            pauseTask(runningTaskEntry, null);
            setPenddingTask(runningTaskEntry);
        } else {
            setPenddingTask(cloneEntry);
            startTransferNextOnThread(0);
        }
        sendUpdateTransfer();
        sendBroadcast(runningTaskEntry);
        sendTransferChanger();
    }

    /**
     * Runs one download to its end on the calling thread: it takes the entry off the queue,
     * creates a native job, marks it running, calls efsResume when a cookie was saved or
     * efsDownload otherwise, and treats the return as the job's end. It then drops the entry from
     * mTransferingTask, destroys the job, records completion or failure, wakes any waitPauseEnd(0)
     * caller and starts the next download.
     */
    final void startDownloadNext(FileEntry fileEntry) {
        if (fileEntry == null || fileEntry.getMetadata() == null) {
            Log.logWarn(TAG, "startDownloadNext not find pendding task, return;");
            return;
        }
        final FileEntry taskEntry = fileEntry.copy();
        synchronized (TransferFM.class) {
            mDownloadPendding.remove(SettingManager.getInstance().buildTransferKey(taskEntry));
        }
        Log.logInfo(TAG, "startDownloadNext, file path:" + taskEntry.getName());

        int jobId = -1;
        int errorNo = 0;
        FileMetadata metadata = taskEntry.getMetadata();

        try {
            jobId = ESCommon.getInstance().efsCreateJob(2);
        } catch (EFSException e) {
            errorNo = e.getError();
            Log.logWarn(TAG, "efsCreateJob exception, errorNo:" + e.getError());
        }

        // When no job can be created the failure is reported with type 13 and the method returns;
        // the entry is already off the queue, its saved state stays as it was and no next download
        // is started from here.
        if (errorNo != 0) {
            final int transferType = 13;
            final int resultValue = errorNo;
            handleFailedOperation(transferType, resultValue);
        } else {
            // Cleared before the transfer so a pauseTask that calls waitPauseEnd(0) meanwhile
            // blocks until notifyPauseEnd below.
            mDownloadEnd = false;
            // The job ID lives in level, where getTransfingTaskFromJobId and pauseTask look for
            // it.
            metadata.setLevel(jobId);
            // A non-empty owner is a cookie saved by cookieCallback during an earlier run.
            if (metadata.getOwner() != null && !metadata.getOwner().equals("")) {
                try {
                    Log.logWarn(TAG, "start efsResume, path:" + taskEntry.getPath()
                            + " jobid = " + metadata.getLevel());
                    // Marked running before the native call so its progress and cookie callbacks
                    // can match the entry.
                    setTransferingTask(taskEntry);
                    efsResume(metadata.getLevel(), metadata.getOwner(), "", "",
                            metadata.isEncrypted());
                } catch (EFSException e) {
                    errorNo = e.getError();
                }
            } else {
                EFSPathFile src = ESCommon.getInstance().
                        getCloudPathInfoFromAbsolutePath(taskEntry.getPath());
                String dstPath = metadata.getHash();
                Log.logInfo(TAG, "local path:" + dstPath);
                try {
                    Log.logWarn(TAG, "start efsDownload, name:"
                            + taskEntry.getName() + " jobid = " + metadata.getLevel());
                    setTransferingTask(taskEntry);
                    efsDownload(metadata.getLevel(), src, dstPath, "", "", metadata.isEncrypted());
                } catch (EFSException e) {
                    errorNo = e.getError();
                }
            }

            // Removed whatever the outcome; pauseTask may already have removed it.
            synchronized (TransferFM.class) {
                mTransferingTask.remove(SettingManager.getInstance().buildTransferKey(taskEntry));
            }

            ESCommon.getInstance().efsDestroyJob(taskEntry.getMetadata().getLevel());

            // With errorNo 124 neither this nor the failure branch runs, so the state saved
            // elsewhere, such as setPausedTask's record, is kept.
            if (errorNo == 0) {
                setCompletedTask(taskEntry);
            }

            // 124: transfer was cancelled, not reported as a failure
            if (errorNo != 0
                    && errorNo != 124) {
                Log.logWarn(TAG, "transfering error:" + errorNo);
                final int transferType = 13;
                final int resultValue = errorNo;
                handleFailedOperation(transferType, resultValue);
                // The error number is written into the entry before setFailedTask copies and saves
                // it.
                metadata.setRetryLimit(errorNo);
                setFailedTask(taskEntry);
            }

            try {
                // Because this follows the completion or failure records, a pauseTask waiting in
                // waitPauseEnd(0) saves its paused record last.
                notifyPauseEnd(0);
            } catch (InterruptedException e) {
                Log.logWarn(TAG, "notifyPauseEnd exception");
            }
            // Chains to the next queued download; does nothing while bStartNone is set.
            startTransferNextOnThread(0);
        }
    }

    /**
     * Same sequence as startDownloadNext for uploads: job type 1, efsUpload from the physical
     * local path to the cloud destination held in hash, failures reported with type 14, and
     * waitPauseEnd(1) callers woken at the end. Here mUploadEnd is cleared before the job is
     * created.
     */
    final void startUploadNext(FileEntry fileEntry) {
        if (fileEntry == null) {
            Log.logWarn(TAG, "startUploadNext not find pendding task, return;");
            return;
        }
        final FileEntry taskEntry = fileEntry.copy();
        synchronized (TransferFM.class) {
            mUploadPendding.remove(SettingManager.getInstance().buildTransferKey(taskEntry));
        }
        Log.logInfo(TAG, "startUploadNext, file path:" + taskEntry.getName());
        mUploadEnd = false;
        int jobId = -1;
        int errorNo = 0;
        FileMetadata metadata = taskEntry.getMetadata();

        try {
            jobId = ESCommon.getInstance().efsCreateJob(1);
        } catch (EFSException e) {
            errorNo = e.getError();
            Log.logWarn(TAG, "efsCreateJob exception, errorNo:" + e.getError());
        }

        // Same early return as the download path when no job can be created.
        if (errorNo != 0) {
            final int transferType = 14;
            final int resultValue = errorNo;
            handleFailedOperation(transferType, resultValue);
        } else {
            metadata.setLevel(jobId);
            if (metadata.getOwner() != null && !metadata.getOwner().equals("")) {
                try {
                    Log.logWarn(TAG, "start efsResume, path:" + taskEntry.getPath()
                            + " jobid = " + metadata.getLevel());
                    setTransferingTask(taskEntry);
                    efsResume(metadata.getLevel(), metadata.getOwner(), "", "",
                            metadata.isEncrypted());
                } catch (EFSException e) {
                    errorNo = e.getError();
                }
            } else {
                // For uploads, hash holds the cloud destination, while path is turned into a
                // physical local path for the engine.
                EFSPathFile dst = ESCommon.getInstance().getCloudPathInfoFromAbsolutePath(taskEntry
                        .getMetadata().getHash());
                String src =
                        ESCommon.getInstance().getPhysicalPathFromAbsolutePath(taskEntry.getPath());
                try {
                    Log.logWarn(TAG, "start efsUpload, path:" + taskEntry.getPath()
                            + " jobid = " + metadata.getLevel());
                    setTransferingTask(taskEntry);
                    efsUpload(metadata.getLevel(), dst, src, "", "", metadata.isEncrypted());
                } catch (EFSException e) {
                    errorNo = e.getError();
                }
            }

            synchronized (TransferFM.class) {
                mTransferingTask.remove(SettingManager.getInstance().buildTransferKey(taskEntry));
            }

            ESCommon.getInstance().efsDestroyJob(taskEntry.getMetadata().getLevel());

            if (errorNo == 0) {
                setCompletedTask(taskEntry);
            }

            // 124: transfer was cancelled, not reported as a failure
            if (errorNo != 0
                    && errorNo != 124) {
                Log.logWarn(TAG, "transfering error:" + errorNo);
                final int transferType = 14;
                final int resultValue = errorNo;
                handleFailedOperation(transferType, resultValue);
                metadata.setRetryLimit(errorNo);
                setFailedTask(taskEntry);
            }

            // Wakes a pauseTask blocked in waitPauseEnd(1), after the outcome has been saved.
            try {
                notifyPauseEnd(1);
            } catch (InterruptedException e) {
                Log.logWarn(TAG, "notifyPauseEnd exception");
            }
            startTransferNextOnThread(1);
        }
    }

    /**
     * Reports a failure asynchronously by running a NotifyTransferTask with the type (13 from
     * downloads, 14 from uploads) and error number on the main thread.
     */
    private void handleFailedOperation(final int transferType, final int resultValue) {
        EasyFileUtils.runOnMainThread(new NotifyTransferTask(this, transferType,
                resultValue));
    }

    /**
     * Returns the saved record of the first running entry (count 1, level 0 or above) whose index
     * equals type, or null; HashMap order decides which one when several match.
     */
    public FileEntry getTransferingTaskFromType(int type) {
        synchronized (TransferFM.class) {
            if (mTransferingTask.size() == 0) {
                return null;
            }
            Iterator<FileEntry> iterator = mTransferingTask.values().iterator();
            while (iterator.hasNext()) {
                FileEntry entry = iterator.next();
                if (entry.getMetadata().getIndex() != type) {
                    continue;
                }
                if (entry.getMetadata().getCount() == 1
                        && entry.getMetadata().getLevel() >= 0) {
                    Log.logInfo(TAG, "getTransferingTask name:" + entry.getName());
                    return SettingManager.getInstance().getTransferInfo(entry);
                }

            }
            return null;
        }
    }

    /**
     * Decides whether a worker of this direction may start. With exactly two entries in
     * mTransferingTask it answers true without looking at their directions; otherwise any entry
     * whose index equals type counts, whatever its count.
     */
    public boolean hasTransfingTask(int type) {
        synchronized (TransferFM.class) {
            if (mTransferingTask.size() == 0) {
                return false;
            }
            if (mTransferingTask.size() == 2) {
                Log.logInfo(TAG, "hasTransfingTask size:2");
                return true;
            }
            Iterator<FileEntry> iterator = mTransferingTask.values().iterator();
            while (iterator.hasNext()) {
                FileEntry entry = iterator.next();
                if (entry.getMetadata().getIndex() != type) {
                    continue;
                }
                Log.logInfo(TAG, "hasTransfingTask name:" + entry.getName());
                return true;
            }
            return false;
        }
    }

    /**
     * Finds the first free name by inserting (i) before the last dot, for i from 1 to 9999, in the
     * destination's directory: report.pdf with destination /home/u/report.pdf tries
     * /home/u/report(1).pdf, then report(2).pdf. A name is free when no saved record matches and
     * no local file exists at the new path. Returns a renamed copy, or null after 9999 tries.
     */
    private FileEntry renameTask(FileEntry fileEntry) {
        Log.logInfo(TAG, "enter to renameTask");
        FileEntry cloneEntry = fileEntry.copy();
        for (int i = 1; i < 10000; i++) {
            String newPath;
            // The directory always comes from the original entry, so every try stays in the same
            // folder; the destination must contain a slash.
            String localPath = fileEntry.getMetadata().getHash();
            int pathIndex = localPath.lastIndexOf("/");
            String localPathDir = localPath.substring(0, pathIndex);
            String newName;
            int extIndex = fileEntry.getName().lastIndexOf(".");
            // A dot at index 0, as in .profile, is not taken as an extension, which gives
            // .profile(1).
            if (extIndex > 0) {
                String fileExt = fileEntry.getName()
                        .substring(extIndex);
                newName =
                        fileEntry.getName()
                                .substring(0, fileEntry.getName().lastIndexOf("."))
                                + "(" + i + ")" + fileExt;
                newPath = localPathDir + File.separator + newName;
            } else {
                newName = fileEntry.getName() + "(" + i + ")";
                newPath = localPathDir + File.separator + newName;
            }
            cloneEntry.setName(newName);
            cloneEntry.getMetadata().setHash(newPath);
            if (!isTaskExist(cloneEntry) && !new File(newPath).exists()) {
                return cloneEntry;
            }
        }
        Log.logWarn(TAG, "renameTask failed.....");
        return null;
    }

    /**
     * Sets the direction's end flag and wakes every waiter on this instance; types other than 0
     * and 1 do nothing. Nothing in it waits, although it declares InterruptedException.
     */
    public void notifyPauseEnd(int transferType) throws InterruptedException {
        if (transferType == 0) {
            synchronized (this) {
                mDownloadEnd = true;
                Log.logInfo(TAG, "download pause end notify.");
                notifyAll();
            }
        } else {
            if (transferType == 1) {
                synchronized (this) {
                    mUploadEnd = true;
                    Log.logInfo(TAG, "upload pause end notify.");
                    notifyAll();
                }
            }
        }
    }

    /**
     * Blocks until the direction's end flag is set, rechecking after each wakeup because notifyAll
     * also wakes waiters of the other direction. An already set flag, or a type other than 0 and
     * 1, returns at once; flags are cleared only when a new job starts, so they stay set between
     * jobs.
     */
    public void waitPauseEnd(int transferType) throws InterruptedException {
        if (transferType == 0) {
            synchronized (this) {
                while (!mDownloadEnd) {
                    Log.logInfo(TAG, "download wait pause.");
                    wait();
                }
            }
        } else {
            if (transferType == 1) {
                synchronized (this) {
                    while (!mUploadEnd) {
                        Log.logInfo(TAG, "upload wait pause.");
                        wait();
                    }
                }
            }
        }
    }

    /**
     * Pauses one task. It is first removed from mTransferingTask, so hasTransfingTask and the
     * callbacks no longer see it. With count 1 it calls efsPause, waits for the worker to return
     * and then saves the paused record, which thus lands after the worker's own updates. Returns 0
     * on success, 2 for missing input, 23 when the entry is not in mTransferingTask, or the
     * engine's error if efsPause throws, in which case nothing is saved and it does not wait.
     */
    public synchronized int pauseTask(FileEntry fileEntry, byte[] data) {
        Log.logInfo(TAG, "enter to pauseTask...");
        if (fileEntry == null || fileEntry.getMetadata() == null) {
            Log.logWarn(TAG, "pauseTask filed. no taskinfo");
            return 2;
        }
        FileEntry taskFileInfo = null;
        synchronized (TransferFM.class) {
            taskFileInfo =
                    mTransferingTask.get(SettingManager.getInstance().buildTransferKey(fileEntry));
            mTransferingTask.remove(SettingManager.getInstance().buildTransferKey(fileEntry));
        }

        int error = 0;
        if (taskFileInfo != null && taskFileInfo.getMetadata() != null) {
            FileMetadata metadata = taskFileInfo.getMetadata();
            try {
                if (metadata.getCount() == 1) {
                    Log.logInfo(TAG, "pauseTask start efsPause file:" + taskFileInfo.getName()
                            + " jobid:" + metadata.getLevel());
                    efsPause(metadata.getLevel());
                    try {
                        // wait() releases this instance's monitor even though pauseTask and its
                        // synchronized callers hold it, which lets the worker enter
                        // notifyPauseEnd.
                        waitPauseEnd(metadata.getIndex());
                    } catch (InterruptedException e) {
                        Log.logWarn(TAG, "resumeTask exception");
                    }
                    setPausedTask(taskFileInfo);
                } else {
                    setPausedTask(taskFileInfo);
                }
            } catch (EFSException exception) {
                error = exception.getError();
                Log.logWarn(TAG, "efsPause error, errno:" + error);
            }

        } else {
            Log.logWarn(TAG, "pauseTask filed, getTransferInfo failed");
            error = 23;
        }
        return error;
    }


    /**
     * Starts at most one worker thread for the direction, and only when bStartNone is false and
     * hasTransfingTask reports nothing active for it; types other than 0 and 1 start nothing.
     */
    private void startTransferNextOnThread(final int type) {
        if (bStartNone) {
            Log.logInfo(TAG, "startTransferNextOnThread file is exsist");
            return;
        }
        if (type == 0) {
            Log.logInfo(TAG, "startTransferNextOnThread file TaskType_Download");
            if (hasTransfingTask(type)) {
                Log.logInfo(TAG, "download file is exsist");
            } else {
                TransferDownloadTask task = new TransferDownloadTask(this);
                new Thread(task).start();
            }
        }
        if (type == 1) {
            Log.logInfo(TAG, "startTransferNextOnThread file TaskType_Upload");
            if (hasTransfingTask(type)) {
                Log.logInfo(TAG, "upload file is exsist");
            } else {
                TransferUploadTask task = new TransferUploadTask(this);
                new Thread(task).start();
            }
        }
    }

    /**
     * Requeues the saved record, or completes it when its byte count equals the file size or its
     * count is already 3; size 2048 with timestamp 2048 goes to setCompletedTask. Returns 0, 2 for
     * missing input or 1 when no record is saved. Clears bStartNone but starts no thread.
     */
    private int resumeTask(FileEntry fileEntry) {
        int error = 0;
        if (fileEntry == null || fileEntry.getMetadata() == null) {
            error = 2;
            Log.logWarn(TAG, "pauseTask filed. no taskinfo");
            return error;
        }
        bStartNone = false;
        Log.logInfo(TAG, "enter to resumeTask, resume file:" + fileEntry.getName());
        FileEntry taskFileInfo =
                SettingManager.getInstance().getTransferInfo(fileEntry);
        if (taskFileInfo != null && taskFileInfo.getMetadata() != null) {
            FileMetadata metadata = taskFileInfo.getMetadata();
            if (metadata.getTimestamp() == taskFileInfo.getSize()
                    || metadata.getCount() == 3) {
                Log.logWarn(TAG, "resumeTask is complete, file name:" + fileEntry.getName());
                setCompletedTask(taskFileInfo);
            } else {
                setPenddingTask(taskFileInfo);
            }
        } else {
            error = 1;
            Log.logWarn(TAG, "pauseTask filed. getTransferInfo failed");
        }

        return error;
    }

    /**
     * Resumes one task and, on success, starts a worker for the direction read from the caller's
     * entry. Missing input returns 1 here, not the 2 the private overload returns.
     */
    public synchronized int resumeTask(FileEntry fileEntry, byte[] data) {
        int error = 0;
        if (fileEntry == null || fileEntry.getMetadata() == null) {
            error = 1;
            Log.logWarn(TAG, "resumeTask param invalid.");
            return error;
        }
        FileMetadata metadata = fileEntry.getMetadata();
        error = resumeTask(fileEntry);
        if (error == 0) {
            startTransferNextOnThread(metadata.getIndex());
        }
        return error;
    }

    /**
     * Cancels a task and deletes its saved record: a running one is paused first, then it is taken
     * out of every map and broadcast. For index 0 the local .~EFD file next to the destination is
     * deleted unless count is 3, when the destination itself is deleted only if bdelete is set;
     * index 1 does the same on the cloud side through delete threads. Returns the pause result, 1
     * when no record exists or 2 for missing input.
     */
    public synchronized int cancelTask(FileEntry fileEntry, boolean bdelete, byte[] data) {
        Log.logInfo(TAG, "enter to cancelTask");

        int error = 0;

        if (fileEntry == null || fileEntry.getMetadata() == null) {
            error = 2;
            Log.logWarn(TAG, "cancelTask filed. param invalid");
            return error;
        }
        FileMetadata metadata = fileEntry.getMetadata();
        String path = metadata.getHash();
        // A missing destination defaults to the user's local home directory plus the name, set
        // before the saved record is looked up.
        if (path == null || path.equals("")) {
            path = ESCommon.getInstance().getUserLocalHomeAbsolutePath()
                    + File.separator + fileEntry.getName();
            metadata.setHash(path);
        }
        FileEntry taskFileInfo =
                SettingManager.getInstance().getTransferInfo(fileEntry);
        if (taskFileInfo != null && taskFileInfo.getMetadata() != null) {
            FileMetadata taskMetadata = taskFileInfo.getMetadata();
            if (taskMetadata.getCount() == 1) {
                // The pause result becomes the return value, but cancelling goes on whatever it
                // is.
                error = pauseTask(taskFileInfo, null);
            }
            SettingManager.getInstance().removeTransferInfo(taskFileInfo, mContext);
            synchronized (TransferFM.class) {
                String key = SettingManager.getInstance().buildTransferKey(taskFileInfo);
                mTransferingTask.remove(key);
                if (taskFileInfo.getMetadata().getIndex() == 0) {
                    mDownloadPendding.remove(key);
                }
                if (taskFileInfo.getMetadata().getIndex() == 1) {
                    mUploadPendding.remove(key);
                }
            }
            sendBroadcast(taskFileInfo);
            if (taskMetadata.getIndex() == 0) {
                path = taskMetadata.getHash();
                if (taskMetadata.getCount() != 3) {
                    path = path + ".~EFD";
                    Log.logInfo(TAG, "cancelTask path:" + path);
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                } else {
                    if (taskMetadata.getCount() == 3
                            && bdelete) {
                        Log.logInfo(TAG, "cancelTask path:" + path);
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

            } else if (taskMetadata.getIndex() == 1) {
                path = taskMetadata.getHash();
                ArrayList<FileEntry> cloudPathList =
                        new ArrayList<FileEntry>(1);
                // The list holds this same object, so setting its path after adding it still
                // changes what the delete thread receives.
                FileEntry cloudEntry = taskFileInfo.copy();
                cloudEntry.setPath(taskMetadata.getHash());
                cloudPathList.add(cloudEntry);
                if (taskMetadata.getCount() != 3) {
                    path = path + ".~EFD";
                    Log.logInfo(TAG, "cancelTask path:" + path);
                    cloudEntry.setPath(path);
                    CloudDeleteThread task = new CloudDeleteThread(this, cloudPathList);
                    task.start();
                } else {
                    if (taskMetadata.getCount() == 3
                            && bdelete) {
                        Log.logInfo(TAG, "cancelTask path:" + path);
                        CloudDeleteWorkerThread task = new CloudDeleteWorkerThread(this, cloudPathList);
                        task.start();
                    }
                }
            }
            // The entry is broadcast a second time after the file removals.
            removeTemShare(taskFileInfo);
            sendBroadcast(taskFileInfo);
        } else {
            error = 1;
            Log.logWarn(TAG, "cancelTask getTransferInfo filed. param invalid");
        }

        return error;
    }

    /**
     * Cleans and drops the instance; the next getInstance builds a new one that reloads the saved
     * list. The old instance's maps are null afterwards, so code still holding it must not use it.
     */
    public synchronized static void destroy() {
        if (instance != null) {
            instance.clean();
        }
        instance = null;
    }

    /**
     * Releases in-memory state only; saved records are not touched. Queued handler messages are
     * dropped with removeCallbacksAndMessages(null) before the handler is released.
     */
    private void clean() {
        bStartNone = false;
        mContext = null;
        mListener = null;

        if (mLastPendingTasks != null) {
            mLastPendingTasks.clear();
            mLastPendingTasks = null;
        }

        if (mLastTransferingTasks != null) {
            mLastTransferingTasks.clear();
            mLastTransferingTasks = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        mDownloadPendding = null;
        mUploadPendding = null;
        mTransferingTask = null;
        mCurrentTime = null;
    }

    /**
     * Deletes the local file that a /__local/.share path names under the user's home directory;
     * other paths are left alone. java.io.File collapses the doubled separator produced by the
     * join.
     */
    private void removeTemShare(FileEntry entry) {
        if (entry != null && entry.getPath()
                .startsWith("/__local" + File.separator + ".share")) {
            File file = new File(ESCommon.getInstance().getUserLocalHomeDir()
                    + File.separator + entry.getPath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * True when SettingManager holds any saved record for the entry, whatever its state, so
     * finished or failed transfers still count until their record is removed.
     */
    public boolean isTaskExist(FileEntry fileEntry) {
        if (SettingManager.getInstance().getTransferInfo(fileEntry) != null) {
            return true;
        } else {
            return false;
        }
    }
}
