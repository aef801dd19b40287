/*
 * Holds one WebView in a lazily created singleton, so the view can be set up early and reused
 * later. setmCachedWebView stores the view. loadUrl does nothing until a view is set; once one is,
 * it turns on JavaScript on every call and then loads the address.
 */
package com.zentenix.sdk.ui.base;

import android.webkit.WebView;

/**
 * Keeps the community WebView that is loaded in advance, so the community screen can show it at
 * once.
 */
public class UGWebView {

    private static UGWebView instance;

    /**
     * Kept through a static instance, so the view and the context it was built with live until
     * replaced.
     */
    private WebView mCachedWebView;

    private UGWebView() {
    }

    public static UGWebView getInstance() {
        if (instance == null) {
            instance = new UGWebView();
        }
        return instance;
    }

    public void setmCachedWebView(WebView webView) {
        mCachedWebView = webView;
    }

    public WebView getmCachedWebView() {
        return mCachedWebView;
    }

    public void loadUrl(String url) {
        if (mCachedWebView != null) {
            mCachedWebView.getSettings().setJavaScriptEnabled(true);
            mCachedWebView.loadUrl(url);
        }
    }
}
