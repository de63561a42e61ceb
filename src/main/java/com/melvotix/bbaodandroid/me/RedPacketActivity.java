/*
 * A web page screen whose home page is red_packet_url from the AppConfigClient singleton. It
 * titles itself with the page tag "redPacket" and plays a slide-down animation when it finishes.
 */
package com.melvotix.bbaodandroid.me;

import android.os.Bundle;

import com.melvotix.bbaodandroid.R;
import com.melvotix.bbaodandroid.common.AppConfigClient;
import com.melvotix.bbaodandroid.lib.BBAODWebViewActivity;

/**
 * Red packet page from the app config. It slides in from the bottom (set by its opener) and
 * slides back down when it finishes.
 */
public class RedPacketActivity extends BBAODWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, which has already started loading the home page.
        setTitle("领红包", "redPacket");
    }

    @Override
    protected void loadHomePage() {
        // The url is read each time the home button is pressed, so it follows the current config.
        webView.loadUrl(AppConfigClient.getInstance().red_packet_url);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow finish(): the calling screen stays in place while this one slides out
        // downward.
        overridePendingTransition(R.anim.stay, R.anim.down_out);
    }
}
