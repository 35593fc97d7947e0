/*
 * Turns DetectManager messages into updates of DetectActivity. The start of each step
 * (preparation, test, zip, upload) raises the activity's running-task count and each end lowers
 * it; after every dispatch, checkFinished turns a stopping test (state 2) into stopped (state 3)
 * once the count is zero. A successful preparation starts the test, result messages append groups
 * to the shared results list, and zip completion stores the file that the share menu uses later.
 * The activity is held weakly, and messages are dropped once it is gone or no longer alive.
 */
package com.garsadex.vpn.client.detect;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.detect.model.NetTaskResult;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Handler of DetectManager
 */
final class DetectMessageHandler extends Handler
{
    /**
     * Weak, so queued messages do not keep a destroyed activity in memory.
     */
    WeakReference<DetectActivity> activityRef;

    DetectMessageHandler(DetectActivity activity)
    {
        activityRef = new WeakReference<DetectActivity>(activity);
    }

    @Override
    public void dispatchMessage(Message msg)
    {
        // checkFinished runs after handleMessage, so it sees the count that an end message has
        // just lowered.
        super.dispatchMessage(msg);
        checkFinished(msg);
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis)
    {
        // Once the activity has been collected, sending returns false and nothing is queued.
        DetectActivity activity = activityRef.get();
        if (activity == null)
        {
            return false;
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    private void checkFinished(Message msg)
    {
        DetectActivity activity = activityRef.get();
        if (activity != null)
        {

            com.garsadex.vpn.client.service.utils.logger.Log
                    .logDebug(DetectActivity.TAG,
                            "handle msg over; mRunningTaskCount:" + activity.mRunningTaskCount + " msg:" + msg);
            // 当测试被停止后再没有任何子任务运行时，则认为整个测试停止了
            if (activity.status == 2 && activity.mRunningTaskCount == 0)
            {
                com.garsadex.vpn.client.service.utils.logger.Log.logDebug(DetectActivity.TAG, "test has stopped!");
                // Written directly rather than through setStatus, so the button text and enabled
                // state are not changed here.
                activity.status = 3;
            }
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        DetectActivity activity = activityRef.get();
        if (activity == null)
        {
            // 当Activity销毁时，直接结束响应
            return;
        }
        // alive becomes false in release during onDestroy, possibly before the activity is
        // collected.
        if (!activity.alive)
        {
            // APP run over!
            com.garsadex.vpn.client.service.utils.logger.Log.logDebug(DetectActivity.TAG,
                    "run over!cancel handle message!");
            return;
        }
        com.garsadex.vpn.client.service.utils.logger.Log.logDebug(DetectActivity.TAG,
                "mCurrentStatus:" + activity.status + " mRunningTaskCount:" + activity.mRunningTaskCount + " msg:"
                        + msg);
        switch (msg.what)
        {

            case 8:
                // 测试环境准备开始，任务数量加1
                activity.showRootDeniedDialog();

                activity.progressView.setText(activity.getString(R.string.test_msg_prepare_test_environment_start));
                break;
            case 9:
            {
                // 环境准备完成就开始测试
                // 任务完成，数量减去1
                activity.taskFinished();
                // A non-negative arg1 counts as a successful preparation.
                boolean result = msg.arg1 >= 0;
                int msgID = result ? R.string.test_msg_prepare_test_environment_succ
                        : R.string.test_msg_prepare_test_environment_failed;
                activity.progressView.setText(activity.getString(msgID));
                if (result)
                {
                    // detectFlags was set in prepareDetect before preparation began.
                    activity.detectManager.startDetect(activity.detectFlags);
                }
                else
                {
                    activity.progressView.stopLoopWithValue(1);
                    // A failed preparation ends in state 3 with the restart label and an enabled
                    // button.
                    activity.setStatus(3, true);
                }
            }
            break;
            case 1:
                // 测试开始，任务数量加1
                activity.showRootDeniedDialog();
                activity.progressView.startLoopMode();
                // Opens the report if the file already exists, otherwise shows a blank page.
                activity.loadResultHtml(activity.detectHtmlFile);
                activity.progressView.setText(activity.getString(R.string.test_dialog_title));
                // 准备展示结果
                activity.resultList.setVisibility(View.VISIBLE);
                activity.resultList.setAdapter(activity.resultAdapter);
                // 单击一个条目，则弹出文本
                activity.resultList.setOnChildClickListener(new ResultChildClickListener(this,activity));
                activity.resultAdapter.notifyDataSetChanged();
                break;
            case 2:
                // Only messages with arg1 5 that carry a NetTaskResult add groups; other result
                // messages are ignored.
                if (msg.arg1 == 5 && msg.obj != null && msg.obj instanceof NetTaskResult)
                {
                    // 添加结果
                    NetTaskResult result = (NetTaskResult) msg.obj;
                    List<DetectResultGroup> items = result.getItems();
                    for (int i = 0; i < items.size(); i++)
                    {
                        // Groups are appended in arrival order, with no check for duplicates.
                        activity.results.add(items.get(i));
                    }
                    activity.resultAdapter.notifyDataSetChanged();
                }
                break;
            case 3:
            {
                activity.taskFinished();
                // 获得结果
                activity.progressView.setText(activity.getString(R.string.test_dialog_msg_test_over));
                activity.progressView.stopLoopWithValue(1);
                activity.loadResultHtml(activity.detectHtmlFile);
                // A non-negative arg1 means the test finished (state 4); a negative one is logged
                // as a user cancel and leads to state 3.
                if (msg.arg1 >= 0)
                {
                    activity.setStatus(4, true);
                    activity.showResultView();
                    // The progress area is hidden; a later tap on a share menu item makes it
                    // visible again.
                    activity.progressContainer.setVisibility(View.GONE);
                }
                else
                {
                    activity.setStatus(3, true);
                    Log.logWarn(DetectActivity.TAG,
                            "canceled by user! mDetectManager=" + String.valueOf(activity.detectManager));
                }
                activity.resultAdapter.notifyDataSetChanged();
            }
            break;
            case 4:
                // 压缩详细结果开始
                activity.showRootDeniedDialog();
                activity.progressView.startLoopMode();
                activity.progressView.setText(activity.getString(R.string.test_msg_zip_started));
                // Passing the current status only disables the button while zipping.
                activity.setStatus(activity.status, false);
                break;
            case 5:
            {
                // 压缩完结果后的操作
                activity.taskFinished();
                activity.setStatus(activity.status, true);
                // Only an arg1 of exactly 1000 counts as success; any other value clears
                // shareFile.
                boolean isOK = msg.arg1 == 1000;

                int msgID = isOK ? R.string.test_msg_zip_success : R.string.test_msg_zip_error;
                activity.progressView.setText(activity.getString(msgID));
                activity.progressView.stopLoopWithValue(1);
                // zipState becomes 2 on failure too, so a later menu tap shows the zip error toast
                // instead of the packaging message.
                activity.zipState = 2;
                if (isOK)
                {
                    // On success msg.obj is taken to be the zip File.
                    activity.shareFile = (File) msg.obj;
                }
                else
                {
                    activity.shareFile = null;
                }
            }
                break;
            case 6:
                // 开始上传文件
                activity.showRootDeniedDialog();
                activity.setStatus(activity.status, false);
                Log.logDebug(DetectActivity.TAG, "upload test result start.....");
                activity.progressView.startLoopMode();
                activity.progressView.setText(activity.getString(R.string.test_msg_upload_started));
                break;
            case 7:
            {
                // 上传文件完成之后的操作
                activity.taskFinished();
                activity.setStatus(activity.status, true);
                // Only an arg1 of exactly 1014 counts as success; on failure arg2 is logged as the
                // error code.
                boolean isOK = msg.arg1 == 1014;
                int msgID = isOK ? R.string.test_msg_upload_success : R.string.test_msg_upload_failed;
                if (isOK)
                {
                    com.garsadex.vpn.client.service.utils.logger.Log.logDebug(DetectActivity.TAG,
                            "upload test result files  success!");
                }
                else
                {
                    com.garsadex.vpn.client.service.utils.logger.Log.logWarn(DetectActivity.TAG,
                            "upload test result files failed! errorCode:" + msg.arg2);
                }

                activity.progressView.setText(activity.getString(msgID));
                activity.progressView.stopLoopWithValue(1);
            }
                break;
            default:
                break;
        }
    }

}
