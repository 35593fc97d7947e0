/*
 * Shows the vendor's official website in a WebView whose address depends on the system language.
 * Setup runs in a fixed order: first the title bar and the web, chrome and gesture helpers are
 * created, then the views are bound. After that the WebView is configured and loaded, and finally
 * touches on it are routed to the gesture detector. The back key walks back through web history
 * before leaving the screen, and the same VPN-state restart check as the other settings screens
 * guards creation.
 */
package com.garsadex.vpn.client.phone.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garsadex.vpn.client.awork.std.R;
import com.garsadex.vpn.client.phone.resource.BaseActivity;
import com.garsadex.vpn.client.phone.setting.utils.TitleBarBuilder;
import com.garsadex.vpn.client.service.utils.CommonUtils;

public class OfficalWebsiteActivity extends BaseActivity implements View.OnTouchListener
{
	ProgressBar progressBar;
	WebView webView;
	private WebViewClient webViewClient;
	private WebChromeClient webChromeClient;
	TitleBarBuilder titleBar;
	RelativeLayout titleBarLayout;
	private GestureDetector gestureDetector;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (CommonUtils.isVpnStateNone())
		{
			// 发生过崩溃，重新启动
			super.onCreate(null);
			Log.w("OfficalWebsiteActivity", "aWork has crash. so restart");
			CommonUtils.restartToEntry(this);
		}
		else
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_offical_website);

			// 标题栏
			init();

			bindViews();

			// configureWebView attaches the clients made in init, so init must run first;
			// otherwise the WebView would be given null clients.
			configureWebView();
			
			setTouchListener();
		}
	}

	private void init()
	{
		// 标题栏设置
		titleBar = new TitleBarBuilder(this);

		titleBar.setLeftImage(R.drawable.back).setTitle("").setLeftClickListener(new WebsiteBackListener(this)).setRightImage(-1).setRightClickListener(new WebsiteRightButtonListener(this));

		webChromeClient = new WebsiteChromeClient(this);
		webViewClient = new WebsiteViewClient(this);
		gestureDetector = new GestureDetector(this, new WebsiteGestureListener(this));
	}

	private void bindViews()
	{
		progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
		webView = (WebView) findViewById(R.id.webView);
		titleBarLayout = (RelativeLayout) findViewById(R.id.titlebar);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView()
	{
		// 配置，打开 js
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.requestFocus();
		// 根据系统语言加载相应语言的官网
		String lang = getResources().getConfiguration().locale.getLanguage();
		// Only the language code is checked, so any locale whose language is zh gets the first
		// address, whatever its region. Every other language gets the second address.
		String officialWebUrl = lang.endsWith("zh") ? "http://www.vendor-cn.example" : "http://www.vendor.example";
		webView.loadUrl(officialWebUrl);

		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
	}
	
	private void setTouchListener()
	{
		webView.setOnTouchListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While the WebView has history, back moves one page back and the event is consumed. On
		// the first page the event falls through to the inherited key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only touches on the WebView reach the detector. If the detector returns true, the
		// WebView's own touch handling is skipped for that event; if it returns false, the WebView
		// scrolls and clicks as usual.
		if (v.getId() == R.id.webView)
		{
			return gestureDetector.onTouchEvent(event);
		}
		return false;
	}
}
