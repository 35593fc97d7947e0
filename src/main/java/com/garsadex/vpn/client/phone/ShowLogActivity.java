/*
 * Shows the app's private log files in a text view, with buttons that switch between the current
 * and the old log. On creation it first restarts to the app's entry point if the VPN state or
 * locale check fails, or redirects to ConnectActivity after a crash unless the screen was opened
 * from the menu. readLogFile reads a whole file through a shared 8 KB buffer and decodes it as
 * UTF-8, returning null when the file does not exist.
 */
package com.garsadex.vpn.client.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.service.setting.SettingManager;
import com.garsadex.vpn.client.service.setting.SystemConfiguration;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ShowLogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared read buffer and last read count, reused by every readLogFile call.
     */
    byte[] buffer = new byte[8192];
    int read = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 判断是否出现强制退出
        if (CommonUtils.isVpnStateNone() || CommonUtils.checkLocaleChanged()){
            // Passes null so no saved state is restored on the way to the restart.
            super.onCreate(null);
            Log.logDebug("ShowLogActivity", "aWork has crash. so restart");
            CommonUtils.restartToEntry(this);
        } else {
            super.onCreate(savedInstanceState);
            // Treated as false when the "from_menu" global is not set.
            boolean isFromMenu = (Boolean) SettingManager.getInstance().getGlobal(
                    "from_menu", false);
            // 防止闪退后的进入日志界面
            if (!isFromMenu && SystemConfiguration.getInstance().isCrashed()) {
                Intent intent = new Intent(this, ConnectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                setContentView(R.layout.show_log);
                TextView logTV = (TextView) findViewById(R.id.log_showLogTV);
                String content = "";
                try {
                    // 读取AndroidClient.log
                    content = this.readLogFile("AndroidClient.log");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Content is null when the log file does not exist, and the text view then shows
                // nothing.
                logTV.setText(content);
                Button nowLogBtn = (Button) this.findViewById(R.id.log_now_log);
                Button oldLogBtn = (Button) this.findViewById(R.id.log_old_log);
                Button logcatBtn = (Button) this.findViewById(R.id.log_logcat_log);
                nowLogBtn.setOnClickListener(this);
                oldLogBtn.setOnClickListener(this);
                logcatBtn.setOnClickListener(this);
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        String content = null;
        // The logcat button loads nothing, so content stays null and the text view is cleared.
        switch (v.getId()) {
            case R.id.log_now_log:
                try {
                    // 读取AndroidClient.log
                    content = this.readLogFile("AndroidClient.log");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.log_old_log:
                try {
                    // 读取AndroidClient.old.log
                    content = this.readLogFile("AndroidClient.old.log");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.log_logcat_log:
                break;
        }

        TextView logTV = (TextView) findViewById(R.id.log_showLogTV);
        logTV.setText(content);
    }


    /**
     * 读取日志文件，文件不存在时返回null
     */
    private String readLogFile(String logFileName) throws IOException {
        FileInputStream fileIn = null;
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

        File file = getFileStreamPath(logFileName);
        // A missing file gives null rather than an exception.
        if (!file.exists()) {
            return null;
        }
        fileIn = openFileInput(logFileName);

        // Copies the file in chunks of up to 8192 bytes until read no longer returns a positive
        // count.
        while ((read = fileIn.read(buffer)) > 0) {
            bytesOut.write(buffer, 0, read);
        }
        // The whole file is decoded at once, so a multi-byte UTF-8 character split across two
        // chunks is still decoded correctly.
        sb.append(bytesOut.toString("utf-8"));
        fileIn.close();
        return sb.toString();
    }
}
