/*
 * Builds Volley string requests whose URLs on the fixed host get a tracelog parameter, with a
 * 10-second timeout and one retry. Every request sends a fixed User-Agent plus an Accept-Control
 * token, and adds Accept-AReview when the app config reports review mode. The token is an MD5 of
 * the user's nick, a coarse time bucket and a constant, followed by the nick AES-encrypted with
 * that digest's text as the IV.
 */
package com.melvotix.bbaodandroid.lib;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.melvotix.bbaodandroid.common.AppConfigClient;
import com.melvotix.bbaodandroid.common.User;
import com.scottyab.aescrypt.AESCrypt;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public class BBAODRequest extends StringRequest {

    private static String BBAOD_HOST = "http://www.coupon-portal.example";
    public static String getBBAODHost() {
        return BBAOD_HOST;
    }

    /**
     * Other URLs pass through unchanged; '&' or '?' is chosen by whether a query already exists,
     * so host + "/a" becomes host + "/a?tracelog=android2".
     */
    public static String addTraceLog(String url) {
        if(url.indexOf(getBBAODHost()) < 0) return url;

        if(url.indexOf("?") >= 0) {
            return url + "&tracelog=android2";
        }
        return url + "?tracelog=android2";
    }

    public BBAODRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, addTraceLog(url), listener, errorListener);

        // Volley adds timeout × multiplier before the single retry, so the retry waits 20 s.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                1000 * 10, 1, 1f);

        this.setRetryPolicy(retryPolicy);
    }

    @Override
    public Map<String,String> getHeaders() throws AuthFailureError {

        Map<String,String> headers = new HashMap<>();
        headers.put("User-Agent", "Mozilla/5.0\u00a0(Android\u00a08.0.0;\u00a0Mobile;\u00a0rv:101.0)\u00a0Gecko/101.0\u00a0Firefox/101.0");

        // A failure is logged and swallowed, and the request then goes out with only the
        // User-Agent header.
        try {
            String auth = BBAODRequest.generateUserAuth();
            headers.put("Accept-Control", auth);

            if(AppConfigClient.getInstance().is_in_review) {
                headers.put("Accept-AReview", "1");
            }
        } catch (Exception e) {
            Log.e("BBAODRequest", "generateUserAuth in BBAODRequest error", e);
        }

        return headers;
    }

    public static String generateUserAuth() throws GeneralSecurityException {
        String taobaoNick = User.getInstance().getTaobaoNick();
        // Seconds divided by 200000, so the value changes about every 55.5 hours; 1 000 000 000 s
        // gives 5000.
        String beginTs = "" + System.currentTimeMillis() / 1000 / 200000;

        String combined = taobaoNick + beginTs + "YOUR_AUTH_SALT";

        byte[] digest = MessageDigest.getInstance("md5").digest(combined.getBytes());

        // DEFAULT output ends in a newline, which trim removes; 16 digest bytes encode to 24
        // characters, so the 16-character IV below always exists.
        String md5 = Base64.encodeToString(digest, android.util.Base64.DEFAULT).trim();

        final String key = "YOUR_AES_KEY_16B";
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        String iv = md5.substring(0, 16);

        String aes = Base64.encodeToString(
                AESCrypt.encrypt(skeySpec, iv.getBytes(), taobaoNick.getBytes()),
                android.util.Base64.DEFAULT).trim();

        return md5 + aes;
    }

}
