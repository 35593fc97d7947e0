/*
 * Settings screen for diagnostic logs. If the VPN state is none it restarts to the entry screen;
 * otherwise it wires the title bar, six clickable rows and two switches, then shows the last
 * submit record. The debug switch stores a preference and changes the log level, and the capture
 * switch starts or stops packet capture in VpnServiceManager. Export and submit each run an
 * AsyncTask behind a ProgressDialog. exportLog reports its outcome through code[0] (0 success, -1
 * no sdcard, -2 failure) plus the returned path. Outcomes are shown as managed dialogs picked by
 * numeric id in onCreateDialog.
 */
package com.garsadex.vpn.client.phone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.auth.DeviceIdManager;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.EMMPrefs;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.l3vpn.service.VpnServiceManager;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 存放日志数据和异常信息的activity
 * 
 */
public class LogActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	// 记录log的开关
	private SwitchCompat logSwitch;
    /**
     * Packet-capture switch; it sits inside captureLayout, which stays hidden until
     * toggleCaptureLayout reveals it.
     */
    private SwitchCompat captureSwitch;
	
	private RelativeLayout captureLayout;
	
	// 日志导出的文件路径
	String exportPath = null;
	
	/**
	 * Filled by startSubmit (MDM device id, else the EMM mobile id) and shown in dialog 2; empty
	 * until the first submit.
	 */
	String deviceId = "";
	// 等待对话框
	ProgressDialog progressDialog = null;
	
	// 代码
	int failureCode = -2;
	/**
	 * Result codes exportLog writes into code[0]: failureCode -2, noSdcardCode -1, successCode 0.
	 */
	int noSdcardCode = -1;
	private int successCode = 0;

	/**
	 * Uptimes of the last ten taps on the serial-number row, oldest at index 0; zeros until ten
	 * taps have been made.
	 */
	private long[] clickTimes = new long[10];
	
	/**
	 * Static, so a revealed capture row stays visible when the activity is recreated within the
	 * same process.
	 */
	private static boolean captureLayoutVisible = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passing null to super skips restoring saved state before jumping back to the entry
		// screen.
		if (CommonUtils.isVpnStateNone()) {
			super.onCreate(null);
			Log.logWarn("LogActivity", "aWork has crash. so restart");
			CommonUtils.restartToEntry(this);
		} else {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_settings_log);
			// Builds only the title bar; its back button is handled by LogCloseOnClickListener.
			onLogout();
			// Must run before initSwitches, because it assigns logSwitch and captureSwitch, which
			// initSwitches reads.
			showRootDeniedDialog();
			initSwitches();
			loadSubmitInfo();
		}
	}

	private void onLogout() {
		new TitleBarBuilder(this)
		.setLeftImage(R.drawable.back)
		.setTitle(getString(R.string.logs))
		.setLeftClickListener(new LogCloseOnClickListener(this));
	}
	
	private void showRootDeniedDialog() {
		// 日志导出按钮
		RelativeLayout export = (RelativeLayout) findViewById(R.id.re_settings_log_export);
		RelativeLayout submit = (RelativeLayout) findViewById(R.id.re_settings_log_submit);
		RelativeLayout showlog = (RelativeLayout) findViewById(R.id.re_settings_showlog);
		LinearLayout realtimelog = (LinearLayout) findViewById(R.id.re_settings_log_realtime);
		LinearLayout intercept = (LinearLayout) findViewById(R.id.re_settings_net_intercept_info);
		RelativeLayout serialNum = (RelativeLayout) findViewById(R.id.re_settings_log_serial_num);
		logSwitch = (SwitchCompat) findViewById(R.id.switch_log);

		captureSwitch = (SwitchCompat) findViewById(R.id.switch_capture);
		
		captureLayout = (RelativeLayout) findViewById(R.id.capture_layout);
		// Reapplies the static flag, so the capture row starts visible if it was unlocked earlier.
		captureLayout.setVisibility(captureLayoutVisible ? View.VISIBLE : View.GONE);
		
		captureSwitch.setOnCheckedChangeListener(this);
		logSwitch.setOnCheckedChangeListener(this);

		export.setOnClickListener(this);
		submit.setOnClickListener(this);
		showlog.setOnClickListener(this);
		realtimelog.setOnClickListener(this);
		intercept.setOnClickListener(this);
		serialNum.setOnClickListener(this);
	}
	
	private void initSwitches() {
		// debug日志开关
		if (EMMPrefs.getBooleanOrFalse(this, "key.boolean.DEBUG_LOG")) {
			// Mirrors the stored debug flag; an absent key counts as false.
			logSwitch.setChecked(true);
        } else {
        	logSwitch.setChecked(false);
        }
		// 抓包开关
		if (captureSwitch != null) {
			// Reads the live capture state from the service, because capture can keep running
			// after this screen closes.
			captureSwitch.setChecked(VpnServiceManager.getInstance().isCapturing());
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Programmatic setChecked calls, in initSwitches and in the capture failure path, also
		// fire this listener but are not pressed, so they skip the side effects below.
		if (buttonView.isPressed()) {
			if (buttonView == logSwitch) {
				if (!logSwitch.isChecked()) {
					EMMPrefs.putBoolean(this, "key.boolean.DEBUG_LOG", false);
					// Switching debug off drops the broadcast log level to INFO.
					Log.broadcastLogLevel(getApplicationContext(), android.util.Log.INFO);
					Log.logInfo("LogActivity", "disable debug log");
				} else {
					// Warns about the performance cost before storing true and raising the level
					// to DEBUG.
					ToastUtils.show(this, R.string.enable_debug_affect_performance);
					EMMPrefs.putBoolean(this, "key.boolean.DEBUG_LOG", true);
					Log.broadcastLogLevel(getApplicationContext(), android.util.Log.DEBUG);
					Log.logInfo("LogActivity", "enable debug log");
				}
			} else if (buttonView == captureSwitch) {
				if (captureSwitch.isChecked()) {
					// Capture files go under <external storage>/garsadex; the directory is created
					// on demand.
					String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/garsadex";
					File dir = new File(path);
					// Carries on if the path is already a directory or mkdirs succeeds; otherwise
					// it unchecks the switch, which does not re-enter this branch because the
					// change is not a press.
					if (!dir.isDirectory() && !dir.mkdirs()) {
						Log.logWarn("LogActivity", "start capture failed! create dir failed! " + dir);
						Toast.makeText(this, R.string.capture_failed_cause_create_dir_failed, Toast.LENGTH_SHORT).show();
						captureSwitch.setChecked(false);
					} else {
						// The same test.cap name is used on every start, so each capture writes to
						// one path.
						File capFile = new File(dir, "test.cap");
						Log.logInfo("LogActivity", "startCapturePacket....s capFile:" + capFile);
						// The boolean from startCapturePacket is only logged; the switch stays
						// checked either way.
						Log.logInfo("LogActivity", "startCapturePacket....e running:" + VpnServiceManager.getInstance().startCapturePacket(capFile.getAbsolutePath(), 256 * 1024, 1000000000L, 100 * 1024 * 1024L, false));
					}
				} else {
					Log.logInfo("LogActivity", "stopCapturePacket....s");			
					VpnServiceManager.getInstance().stopCapturePacket();
					// Logs isCapturing after the stop so the log shows whether capture actually
					// ended.
					Log.logInfo("LogActivity", "stopCapturePacket....e isCapturing:" + VpnServiceManager.getInstance().isCapturing());
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves all six rows, dispatching on the view id.
		switch (v.getId()) {
		case R.id.re_settings_log_export: {
			startExport();
		} break;
		case R.id.re_settings_log_submit: {
			startSubmit();
		} break;
		case R.id.re_settings_showlog: {
			Intent intent = new Intent(this, ShowLogActivity.class);
			startActivity(intent);
		} break;
		case R.id.re_settings_log_realtime: {
			Intent intent = new Intent(this, RealTimeLogActivity.class);
			startActivity(intent);
		} break;
		case R.id.re_settings_net_intercept_info: {
			Intent intent = new Intent(this, NetworkInterceptInfoActivity.class);
			startActivity(intent);
		} break;
		case R.id.re_settings_log_serial_num: {
			// The serial-number row doubles as the hidden unlock for the capture switch.
			toggleCaptureLayout();
		} break;
		default:
		}
	}
	
	// 快速连续点击10次时切换抓包开关的显示
	private void toggleCaptureLayout() {
		// Shifts the history left, dropping the oldest tap, then stores the newest at the end.
		System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
		clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
		// The window is 10 × 300 = 3000 ms: with taps 200 ms apart, the tenth lands 1800 ms after
		// the first, and the first is at least the tenth minus 3000, so the row toggles.
		if (clickTimes[0] >= (SystemClock.uptimeMillis() - clickTimes.length * 300)) {
			// A fresh zeroed array means the next toggle again needs ten new quick taps.
			clickTimes = new long[10];
			if (captureLayout.getVisibility() != View.VISIBLE) {
				captureLayoutVisible = true;
				captureLayout.setVisibility(View.VISIBLE);
			} else {
				captureLayoutVisible = false;
				captureLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private void startExport() {
		// 打包日志
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("");
		progressDialog.setMessage(getString(R.string.log_exporting));
		progressDialog.setCancelable(false);
		progressDialog.show();
		LogExportTask task = new LogExportTask(this);
		task.execute();
	}

	private void startSubmit() {
		// get deviceid
		deviceId = MdmManager.getValue("device_id");
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = DeviceIdManager.getInstance().getEmmMobileId();
		}
	
		String state = Environment.getExternalStorageState();
    	Log.logDebug("LogActivity", String.format("external storage state:%s.", state));
		// Upload needs mounted external storage; otherwise dialog 5 is shown and no task starts.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			showDialog(5);
			Log.logWarn("LogActivity", "can not opration sdcard");
			return;
		}
		
		// The task is built before the dialog so the dialog's cancel listener can hold it and
		// cancel it.
		final AsyncTask<Void, Void, Integer> task = new LogUploadTask(this);
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("");
		progressDialog.setMessage(getString(R.string.log_submiting));
		progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this, task));
		progressDialog.show();
		task.execute();
	}
	
	/**
	 * Takes a one-element array as an out parameter for the result code. Returns the zip path on
	 * success and null in every other case.
	 */
	String exportLog(int code[]) {
		String exportPathName = null;
		
        // The pattern yyyy-MM-dd_HH-mm-ss contains no colons, so a name like
        // androidLog_<timestamp>.zip is a usable file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        // 压缩包命名
        String zipFileName =
        		String.format("androidLog_%s.zip", sdf.format(Calendar.getInstance().getTime()));

    	// 判断sdcard状态
    	String state = Environment.getExternalStorageState();
    	Log.logDebug("LogActivity", String.format("external storage state:%s.", state));
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Log.logInfo("LogActivity", "begin to export log.");
			
    		// 创建文件
    		File logFile = createLogFile(zipFileName);
    		// A file that cannot be created counts as failure (-2), not as a missing sdcard.
    		if (null == logFile) {
    			// 创建文件失败
    			code[0] = failureCode;
    			return null;
    		}
    		exportPathName = logFile.toString();    	
    		Log.logDebug("LogActivity", String.format("export path name:%s.", exportPathName));

    		// 导出日志
    		try {
	    		// Log.packLogs writes the logs into logFile; an IOException gives -2 and null.
	    		Log.packLogs(logFile);
    		} catch (IOException e) {
    			Log.logWarnThrowable("LogActivity", "fail to export log:IOException.", e);
    			code[0] = failureCode;
    			return null;
    		}
    		code[0] = successCode;
		}
		else {
			Log.logWarn("LogActivity", "can not opration sdcard");
			code[0] = noSdcardCode;
		}
		
		return exportPathName;
	}
	
    /**
     * Makes <external storage>/garsadex/log/ if needed and ignores the mkdirs result, so later
     * steps catch a missing directory. Returns the file, or null if createNewFile returns false or
     * anything throws.
     */
    private File createLogFile(String zipFileName) {
        // 压缩包路径
    	String zipFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        try {
            // 压缩包保存路径
            File dirPath = new File(zipFilePath + "/garsadex/log/");
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }
            File logFile = new File(zipFilePath + "/garsadex/log/", zipFileName);
            
            // 如果文件已经存在，就不必再创建了
            if (logFile.exists()) {
            	// Names resolve to the second, so two exports within the same second reuse one
            	// file.
            	return logFile;
            }
            boolean createFileSuccess = logFile.createNewFile();
            if (createFileSuccess) {
            	return logFile;
            }
        } catch (Exception e) {
            Log.logWarnThrowable("LogActivity", "file is not exist ", e);
        }
        return null;
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
    	
    	// Ids map as follows: 1 submit failed, 2 submit succeeded, 3 pack succeeded, 4 pack
    	// failed, 5 sdcard unwritable, 6 no log file, 7 upload disabled; any other id returns
    	// null.
    	switch(id) {
    	case 1:
    		d = buildMessageDialog(getString(R.string.log_submit_fail));
    		break;
    	case 2:
    		// Only this dialog has a custom OK handler, LogRetryOnClickListener; the others close
    		// through buildMessageDialog's null listener.
    		d = 
    			new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
    	        .setTitle(R.string.log_dialog_title)
    	        .setMessage(getString(R.string.log_submit_success, deviceId))
    	        .setCancelable(false)
    	        .setPositiveButton(R.string.ok, new LogRetryOnClickListener(this))
    	        .create();
    		break;
    	case 3:
    		d = buildMessageDialog(String.format(
    				getString(R.string.log_pack_success), exportPath));
    		break;
    	case 4:
    		d = buildMessageDialog(getString(R.string.log_pack_fail));
    		break;
    	case 5:
    		d = buildMessageDialog(getString(R.string.log_write_sdcard_fail));
    		break;
    	case 6:
    		d = buildMessageDialog(getString(R.string.log_no_log_file));
    		break;
    	case 7:
    		d = buildMessageDialog(getString(R.string.log_upload_disabled));
    		break;
    	default:
    		d = null;
    	}
    	
    	return d;
	}
	
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// Managed dialogs are built once and cached, so dialog 2's message is rebuilt here on each
    	// show to pick up the current deviceId.
    	switch (id) {
    	case 2:
    		AlertDialog d = (AlertDialog)dialog;
    		d.setMessage(getString(R.string.log_submit_success, deviceId));
    		break;
    	default:
    	}
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	
    	// Runs only when the activity is actually finishing, so a progress dialog still showing is
    	// not left attached to a closing window.
    	if (isFinishing()) {
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
    }

    /**
     * Non-cancelable OK dialog; the null button listener means OK only dismisses it.
     */
    private Dialog buildMessageDialog(String message) {
    	Dialog d = 
    			new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
    	        .setTitle(R.string.log_dialog_title)
    	        .setMessage(message)
    	        .setCancelable(false)
    	        .setPositiveButton(R.string.ok, null)
    	        .create();
        
    	return d;
    }
    
    /**
     * 加载上次提交的信息
     */
    final void loadSubmitInfo() {
        // Activity-scoped preferences that only loadSubmitInfo and saveSubmitInfo use.
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        String id = prefs.getString("Log.lastId", null);
        String time = prefs.getString("Log.lastTime", "");
        
        TextView tv = (TextView) findViewById(R.id.tv_settings_log_about);
        tv.setText("");
        // A missing id means nothing was ever submitted; otherwise it shows "time / id".
        if (id == null) {
        	tv.append(getText(R.string.log_first_time));
        } else {
        	tv.append(String.format("%s / %s", time, id));
        }
    }
    
    /**
     * 保存上次提交日志的信息
     * @param id 回访ID
     */
    final void saveSubmitInfo(String id) {
        // Medium date style only, with no time of day.
        DateFormat fmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String time = fmt.format(new Date());
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // id must not be null, because trim is called on it; surrounding spaces are stripped
        // before saving.
        editor.putString("Log.lastId", id.trim());
        editor.putString("Log.lastTime", time);
        editor.apply();
    }
}
