/*
 * Runs a network check as a chain of messages on one looper. Each step's end message posts the
 * next step's start message, so steps never overlap. The activity is reached only through a weak
 * reference, so queued messages cannot keep it alive. Sends are filtered in sendMessageAtTime and
 * handled in handleMessage, and dispatchMessage then runs checkTestFinished. The activity's
 * currentStatus gates the chain: start messages get through only while it is 1, and status 2 with
 * no pending step ends the run.
 */
package com.garsadex.vpn.client.phone;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.detect.vo.ConnectionInfo;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Drives the detection chain: address (2/3), VPN connect (4/5), MDM connect (6/7), network rate
 * (8/9/10), then finish (12). Each start message raises pendingCount and each end message lowers
 * it.
 */
final class NetworkDetectHandler extends Handler {
    WeakReference<NetworkDetectActivity> activityRef;

    /**
     * The no-argument Handler constructor binds to the Looper of the creating thread, so the
     * handler has to be created on the thread that owns the activity's views.
     */
    NetworkDetectHandler(NetworkDetectActivity activity) {
        activityRef = new WeakReference<NetworkDetectActivity>(activity);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // The finish check runs after handling, so pendingCount already includes this message's
        // increment or decrement.
        super.dispatchMessage(msg);
        checkTestFinished(msg);
    }

    /**
     * Every sendMessage, sendEmptyMessage and delayed variant reaches this method. That makes it
     * the one place where start messages 2, 4, 6 and 8 are dropped unless currentStatus is 1. End
     * and update messages always pass while the activity is reachable, so outstanding steps can
     * still lower pendingCount after a stop.
     */
    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        boolean ret;
        NetworkDetectActivity activity = activityRef.get();
        // Once the activity has been collected, every send reports false and nothing is queued.
        if (activity == null) {
            ret = false;
        } else if (activity.currentStatus != 1
                && (msg.what == 2
                || msg.what == 4
                || msg.what == 6
                || msg.what == 8)) {
            // 侦测未在运行时，丢弃新的启动消息
            msg.setTarget(this);
            Log.logDebug("NetworkDetectActivity", "the test is not running,drop new start msg:" + msg);
            ret = false;
        } else {
            ret = super.sendMessageAtTime(msg, uptimeMillis);
        }
        return ret;
    }

    @Override
    public void handleMessage(Message msg) {
        NetworkDetectActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Once alive is cleared, every message is ignored, end messages included, so
        // pendingCount is not decremented for them.
        if (!activity.alive) {
            Log.logDebug("NetworkDetectActivity", "run over!cancel handle message!");
            return;
        } else {
            Log.logDebug("NetworkDetectActivity", "mCurrentStatus:" + activity.currentStatus
                    + " mRunningTasks:" + activity.pendingCount
                    + " msg:" + msg);
        }
        switch (msg.what) {
            case 1: // 更新侦测进度
                // Detection starts only from status 0; a repeated message 1 during or after a run
                // is ignored.
                if (activity.currentStatus == 0) {
                    activity.startDetect();
                    activity.progressView.startLoop(150, 20);
                }
                break;
            case 2: // 开始VPN地址侦测
                // With an empty address the line selection is skipped, but pendingCount is still
                // raised and message 3 is posted, so the decrement in case 3 keeps the count
                // balanced. That message 3 carries arg1 0, so it also shows the line-selection
                // error and moves on to MDM (6).
                if (TextUtils.isEmpty(activity.inputVpnAddr)) {
                    activity.showAlertDialog(activity.getString(R.string.connect_error_empty_addr));
                    activity.pendingCount++;// 计数器+1
                    activity.handler.sendEmptyMessage(3);
                    break;
                }
                activity.startLineSelect(activity.inputVpnAddr);

                activity.pendingCount++;// 计数器+1
                break;
            case 3: // VPN地址侦测结束
                activity.progressView.setText(activity.getString(R.string.network_detect_msg_vpn_address_detect_over));
                activity.pendingCount--;// 请求结束，计数器-1
                // arg1 equal to 1 means the address step succeeded and continues to the VPN
                // connect test. Any other value shows an error and skips to MDM. A positive arg2
                // is used as a string resource id, and its text is added under the error-message
                // label.
                if (msg.arg1 == 1) {
                    activity.handler.sendEmptyMessage(4);
                } else {
                    String errMsg = activity.getString(R.string.connect_error_select_line_fail);
                    if (msg.arg2 > 0) {
                        errMsg = String.format("%s\n\n%s:(%s)\n", errMsg,
                                activity.getString(R.string.network_detect_msg_error_msg),
                                activity.getString(msg.arg2));
                    }
                    activity.showAlertDialog(errMsg);
                    activity.handler.sendEmptyMessage(6);
                }
                break;
            case 4: // 开始VPN连接侦测
                activity.progressView.setText(activity.getString(R.string.network_detect_msg_vpn_address));
                activity.startVpnTest();
                activity.pendingCount++;// 计数器+1
                break;
            case 5: // VPN连接侦测结束
                activity.pendingCount--;// 请求结束，计数器-1
                // The result is appended to whatever the VPN message view already shows. Success
                // needs msg.obj to be a ConnectionInfo with canConnect set, so a null or
                // other-typed obj counts as failure. In both cases the chain continues with MDM.
                String text = activity.vpnMsgText.getText().toString();
                ConnectionInfo info = (msg.obj instanceof ConnectionInfo ? (ConnectionInfo) msg.obj : null);
                boolean bSuccess = (info != null && info.canConnect);
                text += activity.getString(bSuccess ? R.string.network_detect_msg_vpn_connect_ok
                        : R.string.network_detect_msg_vpn_connect_failed);
                activity.vpnMsgText.setText(text);
                if (!bSuccess) {
                    activity.showAlertDialog(text);
                }
                activity.handler.sendEmptyMessage(6);
                break;
            case 6: // 开始MDM连接侦测
                // Without an MDM address pendingCount is left unchanged and the chain jumps
                // straight to the speed test.
                if (activity.hasMdmAddr) {
                    activity.progressView.setText(activity.getString(R.string.network_detect_msg_mdm_address));
                    activity.startMdmTest();
                    activity.pendingCount++;// 计数器+1
                } else {
                    activity.handler.sendEmptyMessage(8);
                }
                break;
            case 7: // MDM连接侦测结束
                activity.pendingCount--;// 请求结束，计数器-1
                // This handles the result the same way case 5 does, but on the MDM view, and the
                // chain always continues with the speed test.
                String mdmText = activity.mdmMsgText.getText().toString();
                info = (msg.obj instanceof ConnectionInfo ? (ConnectionInfo) msg.obj : null);
                bSuccess = (info != null && info.canConnect);
                mdmText += activity.getString(bSuccess ? R.string.network_detect_msg_mdm_connect_ok
                        : R.string.network_detect_msg_mdm_connect_failed);
                activity.mdmMsgText.setText(mdmText);
                if (!bSuccess) {
                    activity.showAlertDialog(mdmText);
                }
                activity.handler.sendEmptyMessage(8);
                break;
            case 8: // 开始网络速率侦测
                activity.progressView.setText(activity.getString(R.string.network_detect_msg_detect_network_rate));
                activity.startSpeedTest();
                // 计数器+1
                activity.pendingCount++;
                break;
            case 9:// 实时更新网络速率
                // arg1 is the current rate, formatted as a float of width 8 with two decimals:
                // arg1 = 125 gives "(  125.00 KB/s)". This update neither changes pendingCount nor
                // posts another message, so it may arrive any number of times.
                String currentSpeed = String.format(Locale.getDefault(),
                        "(%8.2f KB/s)", Float.valueOf(msg.arg1));
                String speedResult = "";
                speedResult += String.format(Locale.getDefault(),
                        "%s:%s\n\n", activity.getString(R.string.network_detect_msg_net_download_url), activity.speedUrl);
                speedResult += String.format(Locale.getDefault(),
                        "%s:%s\n", activity.getString(R.string.network_detect_msg_net_download_rate), currentSpeed);
                String currentInfo = String.format(Locale.getDefault(), "%s %s",
                        activity.getString(R.string.network_detect_msg_detect_network_rate), currentSpeed);
                // The speed view is replaced on each update, not appended to.
                activity.speedText.setText(speedResult);
                activity.progressView.setText(currentSpeed);
                break;
            case 10: // 网络速率侦测结束
                // The speed test is the last step, so its end posts the finish message directly.
                activity.pendingCount--;// 请求结束，计数器-1
                activity.handler.sendEmptyMessage(12);
                break;
            case 11: // 切换为运行状态
                // stopDetect is called only while currentStatus is 1; in any other status this
                // message has no effect.
                if (activity.currentStatus == 1) {
                    activity.stopDetect();
                }
                break;
            case 12: // 侦测结束
                activity.progressView.setText(activity.getString(R.string.test_dialog_msg_test_over));
                activity.progressView.stopLoopWithValue(1);
                activity.detectButton.setText(activity.getString(R.string.network_detect_btn_restart));
                activity.detectButton.setEnabled(true);
                // Status 4 is no longer 1, so any start message sent after this point is dropped.
                activity.currentStatus = 4;
                break;
            default:
                break;
        }
    }

    /**
     * This runs after every dispatched message. When currentStatus is 2 and no step is
     * outstanding, it moves the status to 3 and posts 12, and handling 12 sets status 4, so the
     * finish is not posted twice. For example, with status 2 and pendingCount 1, message 5 lowers
     * the count to 0. Its follow-up message 6 is dropped because the status is not 1, and this
     * check then posts 12.
     */
    private void checkTestFinished(Message msg) {
        NetworkDetectActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        Log.logDebug("NetworkDetectActivity", "handle msg over; mRunningTasks:"
                + activity.pendingCount + " msg:" + msg);
        if (activity.currentStatus == 2 && activity.pendingCount == 0) {
            // 所有的侦测结束，更新侦测状态
            Log.logDebug("NetworkDetectActivity", "test has stopped!");
            activity.currentStatus = 3;
            activity.handler.sendEmptyMessage(12);
        }
    }
}
