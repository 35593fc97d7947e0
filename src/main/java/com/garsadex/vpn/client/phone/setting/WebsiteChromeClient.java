package com.garsadex.vpn.client.phone.setting;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress in the progress bar and the page's title in the title bar.
 */
class WebsiteChromeClient extends WebChromeClient {

    WebsiteChromeClient(final OfficalWebsiteActivity activity) {
        this.activity = activity;
    }

    final OfficalWebsiteActivity activity;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (activity.progressBar != null) {
            activity.progressBar.setProgress(newProgress);
            activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.titleBar.setTitle(title);
    }
}
