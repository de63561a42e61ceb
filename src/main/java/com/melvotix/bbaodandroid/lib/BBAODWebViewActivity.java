/*
 * Sets the web layout, makes the title bar's return button finish the activity and turns on
 * JavaScript and DOM storage. It routes the WebViewClient callbacks to the overrideUrl and
 * pageFinished hooks and wires the four navigation buttons. It ends by calling loadHomePage. The
 * base hooks do nothing, so a subclass that does not override loadHomePage shows a blank page.
 */
package com.melvotix.bbaodandroid.lib;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvotix.bbaodandroid.R;
import com.melvotix.bbaodandroid.component.TitleBar;

/**
 * Web page screen with a title bar and back, forward, refresh and home buttons. Subclasses give
 * the home page and may watch finished pages and take over links.
 */
public class BBAODWebViewActivity extends BBAODBaseActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbaod_web_view);

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setReturn(true, new TitleBar.returnCallBack() {
            @Override
            public void callback() {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.taobao_web_view);
        // By default the tag is the simple class name, for example "RedPacketActivity".
        webView.setTag(getWebViewTag());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The client is set before the first load, so overrideUrl and pageFinished also see the
        // home page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the url itself.
                return overrideUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageFinished(url);
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        findViewById(R.id.forwoard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHomePage();
            }
        });

        // This runs inside super.onCreate of any subclass. An override therefore must not rely on
        // anything the subclass's own onCreate sets after its super call.
        loadHomePage();
    }

    /**
     * Looks the title bar up on each call, so it only works after setContentView has run in
     * onCreate.
     */
    public void setTitle(String title, String page) {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(title, page);
    }

    protected void loadHomePage() {
    }

    protected void pageFinished(String url) {
    }

    /**
     * True when the subclass has handled the url, so the WebView does not load it.
     */
    protected boolean overrideUrl(String url) {
        return false;
    }

    /**
     * Subclasses may override this to give their WebView a different tag.
     */
    protected String getWebViewTag() {
        return getClass().getSimpleName();
    }
}
