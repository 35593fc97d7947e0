/*
 * Checks a set of connections by creating one ConnectTestTask per ConnectionInfo, each sharing one
 * ResultListener and one ManagerStateListener. onStart launches them through the manager only when
 * the device has a connected active network. awaitDetection then polls until the manager reports
 * all tasks finished. ResultListener writes each test's outcome into info, and
 * ManagerStateListener flips done and notifies lock, so info, lock and done are shared across
 * these three classes.
 */
package com.garsadex.vpn.client.detect.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garsadex.vpn.client.detect.vo.ConnectionInfo;
import com.garsadex.vpn.client.detect.vo.NetworkDetectInfo;
import com.garsadex.vpn.client.service.mdm.settings.MdmInfo;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkCheckTask extends BaseTask {
    private static final String TAG = NetworkCheckTask.class.getSimpleName();
    /**
     * Package-visible because ResultListener adds connections to it and sets internetReachable.
     */
    NetworkDetectInfo info;
    /**
     * Package-visible so ManagerStateListener can notify the thread waiting in awaitDetection.
     */
    final Object lock           = new Object();
    AtomicBoolean done          = new AtomicBoolean(false);
    /**
     * Becomes true only when onStart finds a connected network; while it is false, awaitDetection
     * returns at once.
     */
    private boolean started     = false;
    private TaskManager managerListener = new ManagerStateListener(this);
    private ManagedTaskListener resultListener = new ResultListener(this);

    @Override
    protected TaskResult runInBackground(Object[] params) {
        return awaitDetection((Void[])params);
    }

    @Override
    public TaskResult produceResult() {
        return getListener();
    }

    public NetworkCheckTask(Context context, String type, MdmInfo mdmInfo,
                            HashSet<ConnectionInfo> connections){
        super(context, type);
        info = new NetworkDetectInfo(this.context, mdmInfo);
        // Every task gets the same two listeners, so all results land in the one info object and
        // completion is tracked by the one manager.
        for (ConnectionInfo conn : connections) {
            ConnectTestTask task = new ConnectTestTask(this.context, conn.name, conn, this);
            task.setListener(resultListener);
            task.setManager(managerListener);
        }
        // With no connections the manager would never receive a result code and so never call
        // onAllFinished; presetting done lets awaitDetection return immediately.
        if (connections.isEmpty()) {
            done.set(true);
        }
    }

    public NetworkDetectInfo getListener() {
        return info;
    }

    @Override
    protected void onStart() {
        super.onStart();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A null active network counts as not connected, so the tests are not started and started
        // stays false.
        boolean connected = ni != null ? ni.isConnected() : false;
        if (connected) {
            managerListener.start();
            started = true;
        }
    }

    protected NetworkDetectInfo awaitDetection(Void... params) {
        // The wait uses a timeout so the loop can notice cancellation even when no notify arrives.
        long  waitTime = 200;//ms
        boolean stopCalled = false;
        while(true) {
            synchronized (lock) {
                // Leaves only when the tests were never started or onAllFinished has set done.
                if (!started || done.get()) {
                    break;//exit while
                }
                try {
                    lock.wait(waitTime);
                } catch (InterruptedException e) {
                    // ignored
                }
            }
            // Stops the manager at most once after cancellation; the loop still keeps waiting
            // until done is set, which only onAllFinished does.
            if (!stopCalled && isCancelled()) {
                managerListener.stop();
                stopCalled = true;
            }
        }
        return info;
    }
}
