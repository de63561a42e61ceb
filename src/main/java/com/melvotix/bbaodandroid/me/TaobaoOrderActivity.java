/*
 * Shows the configured Taobao order page in a web view and keeps the title bar in step with each
 * page the user opens. Each resume reloads the page, but only after the app config has loaded.
 * After every page load the page URL is posted to a tracking service through the nested
 * TrackClient, and its JSON reply sets or resets the title. A link whose URL matches the
 * configured item-id pattern is handed to the Taobao tab, and this screen closes. Stopping the
 * screen asks TaobaoOrderRecorder to load its content.
 */
package com.melvotix.bbaodandroid.me;

import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvotix.bbaodandroid.MainActivity;
import com.melvotix.bbaodandroid.R;
import com.melvotix.bbaodandroid.common.AppConfigClient;
import com.melvotix.bbaodandroid.common.TaobaoOrderRecorder;
import com.melvotix.bbaodandroid.component.TitleBar;
import com.melvotix.bbaodandroid.lib.BBAODRequest;
import com.melvotix.bbaodandroid.lib.BBAODWebViewActivity;
import com.melvotix.bbaodandroid.taobao.data.AitaobaoClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TaobaoOrderActivity extends BBAODWebViewActivity {
    private static TaobaoOrderActivity instance;
    private static final String webViewTag = "TaobaoOrderActivity";
    private String title;

    /**
     * Creates the shared instance with new on the first call and returns that same object
     * afterwards.
     */
    public static TaobaoOrderActivity getInstance() {
        if (instance == null) {
            instance = new TaobaoOrderActivity();
        }
        return instance;
    }

    @Override
    protected void loadHomePage() {
        // Nothing loads while the config is not yet loaded; because onResume calls this each time,
        // a later resume loads the page once the config is ready.
        if (AppConfigClient.getInstance().loaded) {
            this.webView.loadUrl(AppConfigClient.getInstance().my_taobao_url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadHomePage();
    }

    @Override
    protected void onStop() {
        super.onStop();

        TaobaoOrderRecorder.getInstance().loadContent();
    }


    @Override
    protected void pageFinished(String url) {
        super.pageFinished(url);

        final TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);


        // The finished page URL itself is the request body, so the service decides from the URL
        // which title to show.
        TrackClient.getInstance().fetch(url, new TrackClient.TrackClientCallback() {
            @Override
            public void callback(String type, String info) {
                // An "order" reply shows the service's info text as the title. A "reset" reply
                // restores the default title. Any other type leaves the title as it is.
                if (type.equals("order")) {
                    title = info;
                    titleBar.setScrollTitle(title, "taobaoDetail");
                } else if (type.equals("reset")) {
                    // title is set in onStart before any page finishes, so it is not null here;
                    // the comparison skips redundant title-bar updates.
                    if (!title.equals("订单跟踪")) {
                        title = "订单跟踪";
                        titleBar.setScrollTitle(title, "taobaoDetail");
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                // Shows TrackClient's fixed parse-error or network-error text in place of a title.
                titleBar.setScrollTitle(errorMsg, "taobaoDetail");
            }
        });


    }


    @Override
    protected boolean overrideUrl(String url) {
        // The configured pattern is compiled on every call, and capture group 1 must hold the item
        // id, because m.group(1) throws when the pattern has no first group.
        Pattern r = Pattern.compile(AppConfigClient.getInstance().favorites_url_numiid_pattern);
        Matcher m = r.matcher(url);

        if (m.find()) {
            AitaobaoClient.preLoad("numiid:" + m.group(1), false);
            MainActivity.instance.chooseTaobaoFragment();
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected String getWebViewTag() {
        return webViewTag;
    }


    @Override
    protected void onStart() {
        super.onStart();


        // Runs each time the screen becomes visible, so every visit starts from the default title,
        // with the grey tint on the top image.
        title = "订单跟踪";
        super.setTitle(title, "trackOrder");

        ImageView imageView = (ImageView) findViewById(R.id.top_image_view);
        imageView.setColorFilter(Color.parseColor("#c8c8c8"));

    }




    public static class TrackClient {
        public static TrackClient instance;

        String api_url;

        public TrackClient() {
            // The endpoint is fixed once from the host returned by BBAODRequest when the singleton
            // is first built.
            this.api_url = BBAODRequest.getBBAODHost() + "/process/mobile_service/track_order.process.php";
        }

        public static TrackClient getInstance() {
            if (instance == null) {
                instance = new TrackClient();
            }
            return instance;
        }



        public void fetch(final String content, final TrackClientCallback callback) {
            BBAODRequest request;

            // The raw content is sent as the body of a POST in the platform default charset.
            request = new BBAODRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {


                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // getString throws when a key is absent, so a reply missing either "type"
                        // or "info" goes to callbackError, the same as malformed JSON.
                        String type = jsonObject.getString("type");
                        String info = jsonObject.getString("info");
                        callback.callback(type, info);
                    } catch (JSONException e) {
                        callback.callbackError("解析错误");
                        Log.e("TrackClient", "fetchItems json exception", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.callbackError("网络错误");
                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    return content.getBytes();
                }
            };

            // Add the request to the RequestQueue.
            MainActivity.requestQueue.add(request);
        }

        /**
         * Exactly one method runs per fetch: callback on a parsed reply, or callbackError on a
         * parse or network failure.
         */
        public interface TrackClientCallback {
            void callback(String type, String callInfo);
            void callbackError(String error);
        };
    }
}
