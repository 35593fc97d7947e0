/*
 * Shows the About screen. On create it does one of two things. If the VPN state reports none, it
 * sends the app back to its entry screen. Otherwise it builds the title bar, starts a version
 * check through UpdateManager, shows the version text tagged with the edition, and routes row taps
 * to other settings screens or to cache clearing. The version check is prepared in exclusive mode,
 * and that state goes to checkVersion together with a listener bound to this activity. On destroy,
 * release runs a check runnable before the base teardown.
 */
package com.garsadex.vpn.client.phone.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.appstore.AppStoreDownloader;
import com.garsadex.vpn.client.service.line.LineCacheManager;
import com.garsadex.vpn.client.service.mdm.operation.MdmOperation;
import com.garsadex.vpn.client.service.utils.CommonUtils;
import com.garsadex.vpn.client.service.utils.logger.Log;
import com.garsadex.vpn.client.update.UpdateManager;
import com.garsadex.vpn.client.update.UpdateMode;

/** 关于 页面 */
public class AppAboutActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * These rows are bound in bindViews and wired in setClickListeners. They stay null on the
     * restart path, which skips both steps.
     */
    private RelativeLayout versionUpdateLayout, versionCodeLayout, legalInfoLayout, helpAndFeedbackLayout, officialWebLayout, cleanLayout;
    private LinearLayout logoLayout;
    private TextView versionCodeText;
    private long[] logoClickTimes = new long[5];
    private Context context;

    /**
     * Passed to VersionUpdateActivity as an extra when the update row is tapped; it starts as
     * null.
     */
    String serverVersion = null;
    /**
     * Holds the token from UpdateManager.prepare so that the same value goes to checkVersion; it
     * is -1 until init runs.
     */
    int updateState = -1;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // When the VPN state reports none, the saved state is dropped and the user is sent back to
        // the entry screen. No layout is set and none of the setup steps below run.
        if (CommonUtils.isVpnStateNone())
        {
            // 发生过崩溃，重新启动
            super.onCreate(null);
            Log.logDebug("AppAbout", "aWork has crash. so restart");
            CommonUtils.restartToEntry(this);
        }
        else
        {
            super.onCreate(savedInstanceState);

            // The layout must be set before bindViews, because every findViewById there reads from
            // it. bindViews must in turn come before showVersionText and setClickListeners, which
            // use the bound views.
            setContentView(R.layout.activity_app_about);
            
            init();
            
            bindViews();
            
            showVersionText();
            
            setClickListeners();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        release();
        super.onDestroy();
    }
    
    private void init()
    {
        context  = this;
        // 标题栏
        new TitleBarBuilder(this).setLeftImage(R.drawable.back)
                .setTitle("")
                .setLeftClickListener(new AppAboutCloseListener(this));
        
        // prepare must come first because its result is the state passed into checkVersion. The
        // listener gets the outcome along with a reference to this activity.
        updateState = UpdateManager.getInstance().prepare(UpdateMode.UpdateModeExclusive);
        UpdateManager.getInstance().checkVersion(updateState, new AppAboutUpdateListener(this));
    }
    
    final void release()
    {
        // onDestroy runs on the UI thread, so runOnUiThread executes the runnable at once instead
        // of queueing it. It therefore finishes before super.onDestroy.
        runOnUiThread(new AppAboutCheckRunnable(this));
    }
    
    private void bindViews()
    {
        versionUpdateLayout = (RelativeLayout) findViewById(R.id.re_version_update);
        versionCodeLayout = (RelativeLayout) findViewById(R.id.re_version_code);
        legalInfoLayout = (RelativeLayout) findViewById(R.id.re_legal_info);
        helpAndFeedbackLayout = (RelativeLayout) findViewById(R.id.re_help_and_feedback);
        officialWebLayout = (RelativeLayout) findViewById(R.id.re_offical_web);
        versionCodeText = (TextView) findViewById(R.id.tv_settings_version_code);
        logoLayout = (LinearLayout) findViewById(R.id.li_logo);
        cleanLayout = (RelativeLayout) findViewById(R.id.clean);
    }
    
    private void showVersionText()
    {
        // Rank 2 maps to the standard label and rank 3 to the professional label. Any other rank
        // leaves the edition empty, so the version text ends in empty parentheses; for example,
        // rank 3 shows the fixed version string followed by the professional label in parentheses.
        int rank = MdmOperation.getEmmAuthRank(this);
        String edition = "";
        if (2 == rank)
        {// 标准版
            edition = getString(R.string.awork_standard);
        }
        else if (3 == rank)
        {// 专业版
            edition = getString(R.string.awork_professional);
        }
        
        // 设置 关于 的字样
        versionCodeText.setText(String.format("%s (%s)", "7.6.3.4.88790", edition));
    }
    
    private void setClickListeners()
    {
        versionUpdateLayout.setOnClickListener(this);
        versionCodeLayout.setOnClickListener(this);
        legalInfoLayout.setOnClickListener(this);
        helpAndFeedbackLayout.setOnClickListener(this);
        officialWebLayout.setOnClickListener(this);
        cleanLayout.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view)
    {
        // Every row shares this listener, so the view id picks the action. Ids without a case,
        // such as the version code row, fall to default and do nothing.
        switch (view.getId())
        {
        case R.id.li_logo:
            System.arraycopy(logoClickTimes, 1, logoClickTimes, 0, logoClickTimes.length - 1);
            logoClickTimes[logoClickTimes.length - 1] = SystemClock.uptimeMillis();
            if (logoClickTimes[0] >= (SystemClock.uptimeMillis() - 1000L))
            {
            }
            break;
        
        case R.id.re_version_update:
        	// 跳转到 版本更新, 传入服务端版本
        	Intent updateIntent = new Intent(this, VersionUpdateActivity.class);
        	// Forwards whatever serverVersion holds at tap time, which may be null, under this
        	// extra key.
        	updateIntent.putExtra("com..vpn.client.awork.extra.SERVER_VERSION", serverVersion);
        	startActivity(updateIntent);
            break;
        
        case R.id.re_legal_info:
            // 跳转到 法律声明
            startActivity(new Intent(this, LegalInfoActivity.class));
            break;
        
        case R.id.re_help_and_feedback:
            // 跳转到 帮助与反馈
            startActivity(new Intent(this, HelpAndFeedBackActivity.class));
            break;
        
        case R.id.re_offical_web:
            // 跳转到 官方网站
            startActivity(new Intent(this, OfficalWebsiteActivity.class));
            break;
        
        case R.id.clean:
            // Both caches are cleared with the application context rather than the activity, and
            // nothing on screen changes afterwards.
            AppStoreDownloader.clearCache(getApplicationContext());
            LineCacheManager.clearCache(getApplicationContext());
            break;
        
        default:
            break;
        }
    }
}
