/*
 * Shows the network intercept log held in AppSettingManager.logLines and keeps it current. The
 * activity registers as a LogAppendListener, and new lines are appended only while visible.
 * onResume rebuilds the whole text, so lines missed while hidden show up there. The title-bar menu
 * either clears the log or writes it to a file on external storage and offers it through a share
 * chooser. If CommonUtils reports no VPN state, the activity restarts the app's entry point
 * instead of building its views.
 */
package com.garsadex.vpn.client.phone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.AppSettingManager;
import com.garsadex.vpn.client.phone.setting.LogAppendListener;
import com.garsadex.vpn.client.phone.setting.ScrollingPopupMenu;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.phone.setting.utils.ToastUtils;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

/**
 * 网络拦截信息页面
 */
public class NetworkInterceptInfoActivity extends BaseActivity implements LogAppendListener {

    private View titleBarView;
    private ScrollingPopupMenu popupMenu;
    ScrollView scrollView;
    private boolean visible = false;

    TextView infoText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After a crash the saved state is discarded by passing null, and neither the layout nor
        // the listener is set up.
        if (CommonUtils.isVpnStateNone()){
            super.onCreate(null);
            Log.logWarn("NetworkInterceptInfoActivity", "aWork has crash. so restart");
            CommonUtils.restartToEntry(this);
        } else{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_settings_network_intercept_info);
            initViews();
            AppSettingManager.getInstance().addListener(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppSettingManager.getInstance().removeListener(this);
    }

    /**
     * The title bar view is kept as the anchor for the popup menu.
     */
    private void initViews() {
        infoText= (TextView) findViewById(R.id.tv_net_intercept_info);
        scrollView = (ScrollView)findViewById(R.id.scroll_net_intercept_info);

        // 标题栏
        titleBarView = new TitleBarBuilder(this)//
                .setLeftImage(R.drawable.back )//
                .setTitle(getString(R.string.net_intercept_info))//
                .setRightImage(R.drawable.selector_more_titlebar)//
                .setRightClickListener(new ButtonClickListener(this))
                .setLeftClickListener(new FinishClickListener(this))
                .build();
    }

    /**
     * Item IDs 1 and 2 mean clear and share. The menu drops down from the title bar, shifted 100
     * px left.
     */
    final void showPopupMenu() {
        popupMenu = new ScrollingPopupMenu(this);
        popupMenu.addItem(getResources().getString(R.string.net_intercept_info_clear), 1);
        popupMenu.addItem(getResources().getString(R.string.net_intercept_info_share), 2);
        popupMenu.setBackgroundAlpha(0.5f).setBackgroundResourceId(R.drawable.popup_bg);
        popupMenu.setOnItemClickListener(new NetworkInterceptOptionListener(this));
        popupMenu.showAsDropDownAt(titleBarView, -100, 0);
    }

    /**
     * Posted to the ScrollView's message queue instead of scrolling at once.
     */
    final void scrollToBottom() {
        //滚动到底部
        scrollView.post(new ScrollToBottomTask(this));
    }

    /**
     * An empty log shows a toast and writes nothing. The file is overwritten with the full log and
     * shared only when the write succeeds. If no file can be obtained, nothing else happens.
     */
    final void saveLog() {
        String text = buildLogText();
        if (TextUtils.isEmpty(text)){
            ToastUtils.showToast(this, R.string.no_net_information);
            return ;
        }
        File file = getLogFile();
        if (file != null) {
            Log.logInfo("NetworkInterceptInfoActivity", "File Path:" + file.getPath());
            boolean ok =  writeToFile(file,text,false);
            Log.logInfo("NetworkInterceptInfoActivity", "Write file result:"+ok);
            if(ok){
                shareFile(file.getPath());
            }
        }
    }

    /**
     * Clears both the view and the shared log store, so the next onResume also shows nothing.
     */
    final void clearLog() {
        infoText.setText("");
        AppSettingManager.getInstance().clearLog();
    }

    /**
     * Rebuilds the full text and sets it on the UI thread.
     */
    private void refreshInfo() {
        String info = buildLogText();
        runOnUiThread(new SetTextTask(this, info));
    }

    /**
     * The path is fixed at garsadex/netinfo/netinfo.txt under external storage. The mkdirs result
     * is not checked. The method returns the existing or newly created file, or null when creation
     * fails or throws.
     */
    private File getLogFile(){
        String SDcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        try {
            File folder = new File(SDcard + "/garsadex/netinfo/");
            if(!folder.exists())
            {
                folder.mkdirs();
            }
            File stateFile = new File(SDcard + "/garsadex/netinfo/","netinfo.txt");
            if(stateFile.exists() || stateFile.createNewFile()){
                return stateFile;
            }
        } catch (Exception e) {
            Log.logWarnThrowable("NetworkInterceptInfoActivity","file is not exist ", e);
        }
        return null;
    }

    /**
     * Returns false for a null file or null text, or when writing or closing throws.
     */
    public  boolean writeToFile(File file,String log,boolean append){
        boolean ret = false;
        if (file == null || log == null) {
            return ret;
        }
        BufferedWriter out = null;
        try {
            // With append false, any earlier contents are truncated.
            out = new BufferedWriter(new FileWriter(file,append));
            out.write(log);
            ret = true;
        } catch (IOException e) {
            Log.logErrorThrowable("NetworkInterceptInfoActivity", "Write file fail.", e);
        } finally {
            try {
                if(out != null){
                    out.close();
                }
            } catch (IOException e) {
                // Closing flushes the buffer, so a failure here marks the whole write as failed
                // even after write() returned.
                ret = false;
                Log.logErrorThrowable("NetworkInterceptInfoActivity", "Write file fail.", e);
            }
        }
        return  ret;
    }

    /**
     * Sends a plain-text ACTION_SEND carrying a URI from EMMUtils.getFileUri, with read permission
     * granted, wrapped in a chooser.
     */
    private void shareFile(String filePath){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, com.garsadex.vpn.client.service.emm.EMMUtils.getFileUri(this, new File(filePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent= Intent.createChooser(intent, getResources().getText(R.string.test_result_share_to));
        startActivity(intent);
    }

    /**
     * May be called off the UI thread, so the append is posted with runOnUiThread. Empty lines and
     * lines arriving while the screen is not visible are skipped.
     */
    @Override
    public void onLogAppended(String logInfo) {
        if (!TextUtils.isEmpty(logInfo) && visible ){
            runOnUiThread(new AppendTextTask(this, logInfo));
        }
    }

    /**
     * Each line is followed by a newline. For example, ["a","b"] gives "a\nb\n", and an empty list
     * gives "".
     */
    private String buildLogText(){
        LinkedList<String> lists = AppSettingManager.getInstance().logLines;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lists.size(); i++) {
            builder.append(lists.get(i));
            builder.append("\n");
        }
        return builder.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshInfo();
        visible = true;
    }

    /**
     * Visibility ends at onStop, not onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }
}
