/*
 * Runs a network diagnostic screen that first lists device and network details, then tests the VPN
 * line on request. A click on the detect button posts message 1 to start or 11 to stop to the
 * NetworkDetectHandler. startDetect checks connectivity, resets the result views, sets
 * currentStatus to 1 and posts message 2. Line-selection, VPN, MDM and download-speed tasks report
 * back through the TaskListener callbacks. onResultCode turns each report into a handler message
 * (3, 5, 7 or 10) that carries the result. currentStatus holds the run state, and task references
 * are cancelled and detached when the screen is destroyed.
 */
package com.garsadex.vpn.client.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.detect.model.ConnectTestTask;
import com.garsadex.vpn.client.detect.model.DownloadSpeedTask;
import com.garsadex.vpn.client.detect.model.LineSelectTask;
import com.garsadex.vpn.client.detect.model.Task;
import com.garsadex.vpn.client.detect.model.TaskListener;
import com.garsadex.vpn.client.detect.model.TaskResult;
import com.garsadex.vpn.client.detect.vo.ConnectionInfo;
import com.garsadex.vpn.client.detect.vo.DetectResultCode;
import com.garsadex.vpn.client.detect.vo.SelectLineResult;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.auth.DeviceIdManager;
import com.garsadex.vpn.client.service.emm.EMMUtils;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.util.Locale;

public class NetworkDetectActivity extends BaseActivity implements View.OnClickListener, TaskListener<Task, TaskResult> {

    private static final String TAG = "NetworkDetectActivity";
    private TextView deviceInfoText;
    ProgressView progressView;
    TextView vpnMsgText;
    TextView mdmMsgText;
    TextView speedText;
    Button detectButton;
    NetworkDetectHandler handler;
    /**
     * Replaced by the "inputVpnAddr" intent extra when an intent is present, so it may become null
     * if that extra is absent.
     */
    String inputVpnAddr = "";
    boolean hasMdmAddr = false;
    /**
     * True from onCreate until onDestroy.
     */
    boolean alive = false;
    int pendingCount = 0;
    /**
     * The button logic reads 0 as idle, 1 as running, 2 as stopping and 4 as finished.
     */
    int currentStatus = 0;// 0:停止、1:开始检测、2:停止检测中、4:检测完成
    private LineSelectTask lineSelectTask;
    private ConnectTestTask vpnTask;
    private ConnectTestTask mdmTask;
    private DownloadSpeedTask speedTask;
    String speedUrl;
    /**
     * Set only when a line-selection task reports success, so the VPN and speed tests depend on
     * line selection having succeeded first.
     */
    private String vpnAddr;
    private String vpnDomain;
    private String mdmAddr;
    private ConnectivityManager connectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_detect);
        alive = true;
        Intent intent = getIntent();
        handler = new NetworkDetectHandler(this);
        if (intent != null) {
            inputVpnAddr = intent.getStringExtra("inputVpnAddr");
            Log.logDebug(TAG, "inputVpnAddr:" + inputVpnAddr);
        }
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mdmAddr = MdmManager.getServerUrl();
        hasMdmAddr = !TextUtils.isEmpty(mdmAddr);
        setupViews();
    }

    private void setupViews() {
        new TitleBarBuilder(this)//
                .setLeftImage(R.drawable.back )//
                .setTitle(getString(R.string.login_network_detect_title))//
                .setLeftClickListener(new DetectTitleBackListener(this));
        bindViews();
        showDeviceInfo();
    }

    private void bindViews() {
        TextView percent = (TextView) findViewById(R.id.progress_msg_text_view);
        progressView = (ProgressView) findViewById(R.id.progress_view);
        progressView.setTextView(percent);
        progressView.fillProgress();
        detectButton = (Button) findViewById(R.id.network_detect_btn);
        detectButton.setOnClickListener(this);
        deviceInfoText = (TextView) findViewById(R.id.device_info_text_view);
        vpnMsgText = (TextView) findViewById(R.id.vpn_connection_msg_text_view);
        mdmMsgText = (TextView) findViewById(R.id.mdm_connection_msg_text_view);
        speedText = (TextView) findViewById(R.id.speed_text);
    }

    /**
     * getSimOperator returns the SIM's MCC+MNC string. Three codes map to one label, two other
     * codes each map to their own label, and any other code gets the unknown label. A null
     * operator leaves the result as an empty string.
     */
    private String getOperatorName() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getSimOperator();
        String opName = "";
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                opName = getString(R.string.network_detect_msg_net_operator_cm);
            } else if (operator.equals("46001")) {
                opName = getString(R.string.network_detect_msg_net_operator_cu);
            } else if (operator.equals("46003")) {
                opName = getString(R.string.network_detect_msg_net_operator_ct);
            } else {
                opName = getString(R.string.network_detect_msg_net_operator_unknow);
            }
        }
        return opName;
    }

    /**
     * Builds one "label  :  value" line per item. The device ID falls back to the MDM "device_id"
     * value when the EMM mobile ID is empty. The MDM line appears only when an MDM server URL is
     * configured. The network type and operator lines appear only when connected, and the operator
     * line only on a mobile network.
     */
    private void showDeviceInfo() {
        String manufacture = Build.MANUFACTURER;
        DeviceIdManager idManager = DeviceIdManager.getInstance();
        idManager.init(this);
        String deviceId = idManager.getEmmMobileId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = MdmManager.getValue("device_id");
        }
        // The format "%s:%s-%s(versioncode:%d)" joins the four fixed values into one line, such as
        // name:version-release(versioncode:n).
        String appDesc = String.format(Locale.getDefault(), "%s:%s-%s(versioncode:%d)", "BYOD",
                "7.6.3.4.88790", "release", 160);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        boolean isNetAvail = isNetworkConnected();
        String deviceInfo = "";
        deviceInfo += String.format("%s  :  %s\n", getString(R.string.network_detect_msg_manufacturer), manufacture);
        deviceInfo += String.format("%s  :  %s\n", getString(R.string.network_detect_msg_imei), deviceId);
        deviceInfo += String.format("%s  :  %s\n", getString(R.string.network_detect_msg_awork_version), appDesc);
        deviceInfo += String.format("%s  :  %s\n", getString(R.string.network_detect_msg_vpn_address), inputVpnAddr);
        if (hasMdmAddr)
            deviceInfo += String.format("%s  :  %s\n", getString(R.string.network_detect_msg_mdm_address), mdmAddr);
        int res = isNetAvail ? R.string.network_detect_msg_net_open : R.string.network_detect_msg_net_close;
        deviceInfo += String.format("%s  :  %s\n", getString(R.string.network_detect_msg_net_is_open),
                getString(res));
        if (isNetAvail) {
            String type = netInfo.getTypeName();
            deviceInfo += String.format("%s  :  %s\n", getString(R.string.network_detect_msg_nettype), type);
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String opName = getOperatorName();
                deviceInfo += String.format("%s  :  %s\n", getString(R.string.network_detect_msg_net_operator), opName);
            }
        }
        deviceInfoText.setText(deviceInfo);
    }

    /**
     * A click after a finished run (4) first resets the status to 0, so it starts a new run. A
     * click while stopping (2) does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == detectButton) {
            Log.logDebug(TAG, "onClick...mCurrentStatus:" + currentStatus);
            if (currentStatus == 4) {
                currentStatus = 0;
            }
            if (currentStatus == 0) {
                handler.sendEmptyMessage(1);// 开始检测
            } else if (currentStatus == 1) {
                handler.sendEmptyMessage(11);// 停止检测
            }
        }
    }

    /**
     * The VPN test uses the address chosen by line selection. Its result comes back through
     * onResultCode as message 5.
     */
    final void startVpnTest() {
        ConnectionInfo info = new ConnectionInfo("vpnaddr", vpnAddr);
        vpnTask = new ConnectTestTask(this, "vpn", info, this);
        vpnTask.setListener(this);
        vpnTask.execute();
    }

    /**
     * Same as the VPN test, but against the MDM server URL. Its result becomes message 7.
     */
    final void startMdmTest() {
        ConnectionInfo info = new ConnectionInfo("mdmaddr", mdmAddr);
        mdmTask = new ConnectTestTask(this, "mdm", info, this);
        mdmTask.setListener(this);
        mdmTask.execute();
    }

    private String buildApkPath(String vpnAddr) {
        String path;
        if (EMMUtils.isByodVersion()) {
            path = String.format("%s/com/%s", vpnAddr, "aWorkStd.apk");
        } else {
            path = String.format("%s/com/%s", vpnAddr, "aWork.apk");
        }
        return path;
    }

    /**
     * Measures speed by downloading the client package from the selected VPN address. A success
     * code becomes message 9, and onResultCode adds message 10.
     */
    final void startSpeedTest() {
        speedUrl = buildApkPath(vpnAddr);
        speedTask = new DownloadSpeedTask(this, "rate", speedUrl);
        speedTask.setListener(this);
        speedTask.execute();
    }

    /**
     * A successful selection stores vpnAddr and vpnDomain for the later tests.
     */
    final void startLineSelect(String address) {
        lineSelectTask = new LineSelectTask(this, "selectLineTask", address);
        lineSelectTask.setListener(this);
        lineSelectTask.execute();
    }

    /**
     * releaseTasks cancels every task and detaches this activity as their listener before the
     * activity goes away.
     */
    @Override
    protected void onDestroy() {
        Log.logDebug(TAG, "onDestroy....");
        releaseTasks();
        alive = false;
        super.onDestroy();
    }

    /**
     * The dialog is styled after show(): centered, full width, wrapped height and 0.8 window
     * opacity.
     */
    final Dialog showAlertDialog(String info) {
        Dialog dialog = new AlertDialog.Builder(this)//
                .setTitle(R.string.info)//
                .setIcon(android.R.drawable.ic_dialog_alert)//
                .setMessage(info)//
                .create();
        dialog.show();
        styleDialog(dialog);
        return dialog;
    }

    private void styleDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.alpha = 0.8f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Without a connection it shows an alert and posts message 12, leaving currentStatus
     * unchanged. Otherwise it hides the device info, clears earlier results, turns the button into
     * a stop button and posts message 2.
     */
    final void startDetect() {
        boolean connect = isNetworkConnected();
        if (!connect) {
            String msg = getString(R.string.welcome_check_network);
            showAlertDialog(msg);
            handler.sendEmptyMessage(12);
            return;
        }
        progressView.setText(getString(R.string.network_detect_btn_start));
        deviceInfoText.setVisibility(View.GONE);
        mdmMsgText.setText("");
        vpnMsgText.setText("");
        speedText.setText("");
        detectButton.setText(getString(R.string.network_detect_btn_stop));
        detectButton.setEnabled(true);
        currentStatus = 1;// 检测中
        handler.sendEmptyMessage(2);
    }

    /**
     * Only a running detection (1) moves to stopping (2) and disables the button. Every task that
     * exists is cancelled in any state, because releaseTasks also calls this method.
     */
    final void stopDetect() {
        Log.logDebug(TAG, "handleStopDetect....");
        if (currentStatus == 1) {
            detectButton.setText(getString(R.string.network_detect_btn_stopping));
            detectButton.setEnabled(false);
            currentStatus = 2;// 停止检测中
        }
        if (lineSelectTask != null) {
            lineSelectTask.cancel();
        }
        if (vpnTask != null) {
            vpnTask.cancel();
        }
        if (mdmTask != null) {
            mdmTask.cancel();
        }
        if (speedTask != null) {
            speedTask.cancel();
        }
    }

    /**
     * Each task is first cancelled through stopDetect, then gets a null listener and its reference
     * dropped.
     */
    private void releaseTasks() {
        Log.logDebug(TAG, "handleTestOver....");
        stopDetect();
        if (lineSelectTask != null) {
            lineSelectTask.setListener(null);
            lineSelectTask = null;
        }
        if (vpnTask != null) {
            vpnTask.setListener(null);
            vpnTask = null;
        }
        if (mdmTask != null) {
            mdmTask.setListener(null);
            mdmTask = null;
        }
        if (speedTask != null) {
            speedTask.setListener(null);
            speedTask = null;
        }
    }

    /**
     * Returns false when there is no active network.
     */
    private boolean isNetworkConnected() {
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * Progress reports are ignored.
     */
    @Override
    public void onProgress(Task task, TaskResult info) {
    }

    private void sendSpeedCode(int code) {
        Message msg = handler.obtainMessage(9);
        msg.arg1 = code;
        handler.sendMessage(msg);
    }

    @Override
    public void onSuccess(Task task, TaskResult result) {
        // The cast assumes the speed task reports a DetectResultCode on success.
        if (task == speedTask) {
            sendSpeedCode(((DetectResultCode) result).code);
        }
    }

    /**
     * Failures get no separate handling here.
     */
    @Override
    public void onFailure(Task task, TaskResult result) {
    }

    /**
     * Tasks are told apart by reference identity against the stored fields.
     */
    @Override
    public void onResultCode(Task task, TaskResult info, int result) {
        Log.logDebug(TAG, "onTaskOver...detect:" + task + " info:" + info + " result:" + result);
        if (task == vpnTask) {
            Message msg = handler.obtainMessage(5);// VPN测试
            msg.obj = info;
            handler.sendMessage(msg);
        } else if (task == mdmTask) {
            Message msg = handler.obtainMessage(7);
            msg.obj = info;
            handler.sendMessage(msg);
        } else if (task == speedTask) {
            Message msg = handler.obtainMessage(10);
            msg.obj = info;
            handler.sendMessage(msg);
        } else if (task == lineSelectTask) {
            // arg1 is 1 on success, otherwise the task's error code, and arg2 carries an error
            // string resource ID. If info is null or of another type, the message still goes out
            // with both args left at 0.
            Message msg = handler.obtainMessage(3);
            if (info != null && (info instanceof SelectLineResult)) {
                SelectLineResult selectResult = (SelectLineResult) info;
                if (selectResult.success) {
                    vpnAddr = selectResult.vpnAddr;
                    vpnDomain = selectResult.vpnDomainAddr;
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = selectResult.errorCode;
                }
                msg.arg2 = selectResult.errorResId;
            }
            handler.sendMessage(msg);
        }
    }
}
