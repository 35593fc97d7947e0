/*
 * Runs a network test on screen and shows its progress and results. Pressing the button calls
 * startDetect, which clears old results and creates a DetectManager. The manager posts progress
 * messages to a DetectMessageHandler, which updates the status, the task counter, the result list
 * and the HTML view kept in this activity's package-visible fields. Tapping the title bar's right
 * text starts packaging the results into a zip and opens a menu for uploading or sharing it. On
 * destroy the test is stopped and the cached report and zip are deleted.
 */
package com.garsadex.vpn.client.detect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.ProgressView;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.manager.SFApplication;
import com.garsadex.vpn.client.service.mdm.settings.MdmManager;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ClassName:DetectActivity (测试Activity)<br/>
 */
public class DetectActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Log tag, also used by DetectMessageHandler so both classes log under the same name.
	 */
	static final String TAG = DetectActivity.class.getSimpleName();
	// 测试按钮
	private Button			detectButton;
	/**
	 * Title bar built in initResultList; it is hidden when a test starts and shown again only when
	 * a test ends successfully.
	 */
	private View			resultView;
	private WebView			resultWebView;
	// 分享菜单
	PopupMenu				shareMenu;

	// 进度对话框的父View
	View					progressContainer;
	// 进度View
	ProgressView 			progressView;

	/**
	 * Created in onCreate before any DetectManager exists, so every manager built in prepareDetect
	 * posts its messages here.
	 */
	private Handler			handler;

	// 当前Activity是否激活
	boolean					alive	= false;
	// 结果附件文件
	File					detectHtmlFile;
	/**
	 * A new instance is created at each start, and it stays null until the first start.
	 */
	DetectManager 			detectManager;
	// 分享的zip文件
	File					shareFile		= null;
	// 打包状态，0-未打包，1-打包中，2-打包完成
	int						zipState		= 0;
	// 测试的状态：0-未开始，1-测试中，2-停止中，3-出错或已停止，4-完成
	int						status			= 0;
	// 当前测试的标志位
	int						detectFlags;
	// 测试项列表
	ExpandableListView		resultList;
	/**
	 * Adapter over results; it is created after the views but attached to resultList only when the
	 * handler receives the test-start message.
	 */
	DetectExpandableAdapter resultAdapter;
	/**
	 * Shared with DetectMessageHandler, which appends groups from result messages; prepareDetect
	 * empties it at every start, and ResultChildClickListener reads it by group position.
	 */
	List<DetectResultGroup>	results			= new ArrayList<DetectResultGroup>();
	// 正在运行的任务数
	int						mRunningTaskCount	= 0;

	/**
	 * Undoes one increment made when a step started; checkFinished treats status 2 with a count of
	 * zero as stopped.
	 */
	final void taskFinished()
	{
		mRunningTaskCount--;
	}

	/**
	 * Only raises the running-task count by one; the handler calls it when preparation, the test,
	 * zipping or upload begins, and taskFinished balances it.
	 */
	final void showRootDeniedDialog()
	{
		mRunningTaskCount++;
	}

	/**
	 * The enabled flag is always applied, but status and the button text change only for a new
	 * state that has a label. Passing the current status, as the handler does around zip and
	 * upload, only toggles the button. A value outside 0 to 4 leaves status unchanged.
	 */
	void setStatus(int newState, boolean enabled)
	{
		detectButton.setEnabled(enabled);
		if (status != newState)
		{
			int msgID = 0;
			switch (newState)
			{
				// 测试未开始，显示"开始测试"
				case 0:
					msgID = R.string.network_detect_btn_start;
					break;
				// 测试进行中，显示"停止测试"
				case 1:
					msgID = R.string.network_detect_btn_stop;
					break;
				// 测试停止中，显示"停止中..."
				case 2:
					msgID = R.string.network_detect_btn_stopping;
					break;
				// State 3 falls through to 4, so both a stopped or failed test and a finished one
				// show the restart label.
				case 3:
				// 测试出错或已停止
				case 4:
					// 测试完成，显示"重新测试"
					msgID = R.string.network_detect_btn_restart;
					break;
				default:
					break;
			}
			// msgID stays 0 only for an unknown state, and then status is not updated.
			if (msgID != 0)
			{
				detectButton.setText(getString(msgID));
				status = newState;
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view == detectButton)
		{
			Log.logDebug(TAG, "onClick...mCurrentStatus:" + status);
			// States 0, 3 and 4 start a new test and 1 stops it; state 2 ignores clicks, so no
			// second stop is sent while the first is still finishing.
			if (status == 0 || status == 4 || status == 3)
			{
				// 开始测试
				startDetect();
			}
			else if (status == 1)
			{
				// 测试进行中用户停止测试
				stopDetect();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detect);
		Log.logDebug(TAG, "onCreate...");
		// The handler holds this activity weakly and drops messages once alive is false.
		handler = new DetectMessageHandler(this);
		alive = true;
		// Builds the title bar and list and then, through initViews, the button, progress and web
		// views; the adapter is created afterwards.
		initResultList();
		resultAdapter = new DetectExpandableAdapter(this, results);
	}

	@Override
	protected void onDestroy()
	{
		Log.logDebug(TAG, "onDestroy...");
		// release stops the manager and deletes the report and zip before alive turns false.
		release();
		if (progressView != null)
		{
			progressView.stopLoop();
		}
		super.onDestroy();
	}

	/**
	 * Resetting zipState makes the next menu tap package the new results instead of offering the
	 * previous zip.
	 */
	private void startDetect()
	{
		zipState = 0;
		hideResultView();
		prepareDetect();
		// The button stays enabled while running so the user can press it again to stop.
		setStatus(1, true);
	}

	/**
	 * Stopping moves a running test to state 2 with the button disabled; checkFinished in the
	 * handler later sets 3 once no task is still counted.
	 */
	private void stopDetect()
	{
		if (detectManager != null)
		{
			detectManager.stopDetect();
		}
		// Only a running test changes state here, so release called in other states leaves status
		// as it is.
		if (status == 1)
		{
			setStatus(2, false);
		}
	}

	private void release()
	{
		stopDetect();
		deleteFiles();
		alive = false;
	}

	/**
	 * 开始测试前的准备工作
	 */
	private void prepareDetect()
	{
		File cacheDir = getCacheDir();
		if (!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}
		// A null file clears the web view to an empty page.
		loadResultHtml(null);
		if (resultList != null)
		{
			resultList.setVisibility(View.INVISIBLE);
		}
		results.clear();
		resultAdapter.notifyDataSetChanged();

		// Fixed report name in the cache dir; the old file is deleted first so a report from an
		// earlier run is not shown.
		detectHtmlFile = new File(cacheDir, "detect_by_user.html");
		detectHtmlFile.delete();
		detectHtmlFile.deleteOnExit();
		detectManager = new DetectManager(SFApplication.getContext(), handler, detectHtmlFile);
		// The flags value 3 is passed to the manager's startDetect after preparation succeeds, and
		// to startPackageLog when packaging.
		detectFlags = 3;
		// Preparation reports back through the handler, whose prepare-done case starts the actual
		// test.
		detectManager.startPrepare();
		progressView.startLoopMode();
	}

	private void initViews()
	{
		// findViewById
		progressContainer = findViewById(R.id.detect_progress_view);
		TextView msgTextView = (TextView) findViewById(R.id.progress_msg_text_view);
		progressView = (ProgressView) findViewById(R.id.progress_view);
		progressView.setTextView(msgTextView);
		detectButton = (Button) findViewById(R.id.network_detect_btn);
		resultWebView = (WebView) findViewById(R.id.webView);
		// The report is a file in the cache dir; file access is off by default from Android 11.
		resultWebView.getSettings().setAllowFileAccess(true);

		// 显示进度条选项
		progressContainer.setVisibility(View.VISIBLE);
		// 设置测试按钮监听
		detectButton.setOnClickListener(this);
	}

	/**
	 * 初始化标题栏、结果列表和进度View
	 */
	private void initResultList()
	{
		TitleBarBuilder titleBarBuilder = new TitleBarBuilder(this).setLeftImage(R.drawable.back)
				.setTitle(getString(R.string.detect)).setRightText(getString(R.string.test_result_commit_title))
				.setLeftClickListener(new FinishClickListener(this));
		
		titleBarBuilder.setRightClickListener(new ShowMenuClickListener(this));
		resultView = titleBarBuilder.build();
		// 创建菜单
		setupPopupMenu(resultView);
		resultList = (ExpandableListView) findViewById(R.id.detect_expandable_list_view);
		// A null indicator removes the default expand arrow from the groups.
		resultList.setGroupIndicator(null);
		hideResultView();
		initViews();
		progressView.fillProgress();
	}

	/**
	 * 将一个PopupMenu与主界面上的某个View绑定
	 * 
	 * @param view
	 *            将被关联的View
	 */
	private void setupPopupMenu(View view)
	{
		shareMenu = new PopupMenu(this, view);
		shareMenu.getMenuInflater().inflate(R.menu.share_popup_menu, shareMenu.getMenu());
		shareMenu.setOnMenuItemClickListener(new ShareMenuItemClickListener(this));
	}

	private void hideResultView()
	{
		if (resultView != null)
		{
			if (resultView.getVisibility() == View.VISIBLE)
			{
				resultView.setVisibility(View.INVISIBLE);
			}
		}
	}

	final void showResultView()
	{
		if (resultView != null)
		{
			if (resultView.getVisibility() == View.INVISIBLE)
			{
				resultView.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * A null or missing file loads an empty HTML page, clearing the previous report; otherwise the
	 * report is opened as a file URL.
	 */
	void loadResultHtml(File resultFile)
	{
		if (resultWebView != null)
		{
			if (resultFile != null && resultFile.exists())
			{
				resultWebView.loadUrl("file://" + detectHtmlFile.getAbsolutePath());
			}
			else
			{
				resultWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			}
		}
	}

	/**
	 * 分享zip文件到其它App
	 */
	final void shareResult(File zipFile)
	{
		// The subject carries the device_id value from MdmManager.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				"awork test log mobileid:" + MdmManager.getValue("device_id"));
		sendIntent.putExtra(Intent.EXTRA_TEXT, "awork testlog");
		// From Android 7 a file:// URI may not leave the app, so the zip is shared through the
		// app's FileProvider.
		sendIntent.putExtra(Intent.EXTRA_STREAM, com.garsadex.vpn.client.service.emm.EMMUtils.getFileUri(this, zipFile));
		// Lets the receiving app read the content URI of the zip.
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendIntent.setType("application/octet-stream");
		startActivity(Intent.createChooser(sendIntent, getString(R.string.test_result_share_to)));
	}

	/**
	 * 删除Activity创建的测试结果文件
	 */
	private boolean deleteFiles()
	{
		boolean bRet = true;
		if (shareFile != null && shareFile.exists())
		{
			bRet = shareFile.delete();
		}

		if (detectHtmlFile != null && detectHtmlFile.exists())
		{
			bRet = detectHtmlFile.delete();
		}

		return bRet;
	}



}
