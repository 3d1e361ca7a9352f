/*
 * Stops a WebView from following link navigations; returning true claims each request as handled,
 * so nothing loads.
 */
package com.renneza.security.lite.utility;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return true;
    }
}
