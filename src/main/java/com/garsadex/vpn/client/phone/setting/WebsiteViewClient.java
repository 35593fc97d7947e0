package com.garsadex.vpn.client.phone.setting;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the website inside this WebView instead of handing them to a browser.
 */
class WebsiteViewClient extends WebViewClient {

    WebsiteViewClient(final OfficalWebsiteActivity activity) {
        this.activity = activity;
    }

    final OfficalWebsiteActivity activity;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
