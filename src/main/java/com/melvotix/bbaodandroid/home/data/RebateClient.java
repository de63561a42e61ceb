/*
 * Resolves a rebate answer for a product id through a chain of Volley requests queued on
 * MainActivity.requestQueue. fetch sends a GET to the rebate endpoint, and a plain answer goes
 * straight to the callback. An answer that is a link triggers a second GET, then a POST of that
 * page's body back to the same rebate URL, and the POST's reply becomes the result. Any step that
 * fails reports the same error text through callbackError, and getInstance hands out one shared
 * client that it creates on first use.
 */
package com.melvotix.bbaodandroid.home.data;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvotix.bbaodandroid.MainActivity;
import com.melvotix.bbaodandroid.lib.BBAODRequest;

public class RebateClient {

    /**
     * Creates the client on the first call and returns that same object on every later call.
     */
    public static RebateClient getInstance(){
        if (instance == null){
            instance = new RebateClient();
        }
        return instance;
    }


    // A response starting with "http" is a link to fetch; its content is then posted back to the rebate url
    public void fetch(String productId, final DataClientCallback callback){
        // The product id fills the single %s, so id "123" gives .../rebate.process.php?id=123; the
        // POST below reuses this exact url.
        String url = String.format(api_url, productId);
        BBAODRequest rq = new BBAODRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String rsp_data) {
                // Only a prefix check chooses the branch, so a response starting with either http
                // or https is followed.
                if (rsp_data.startsWith("http")){
                    BBAODRequest rq = new BBAODRequest(Request.Method.GET, rsp_data, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String rsp_data) {
                            BBAODRequest rq = new BBAODRequest(Request.Method.POST, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String rsp_data) {
                                    callback.callback(rsp_data);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    callback.callbackError("网络错误");
                                }
                            }){
                                @Override
                                public byte[] getBody() throws AuthFailureError {
                                    // getBody is overridden on the request, not on its listener,
                                    // so rsp_data here is the page body from the enclosing
                                    // onResponse, not the POST reply.
                                    return rsp_data.getBytes();
                                }
                            };
                            MainActivity.requestQueue.add(rq);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            callback.callbackError("网络错误");
                        }
                    });
                    MainActivity.requestQueue.add(rq);
                }else {
                    // A response that is not a link is passed through unchanged as the final
                    // result.
                    callback.callback(rsp_data);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.callbackError("网络错误");
            }
        });
        MainActivity.requestQueue.add(rq);
    }




    /**
     * Public and mutable; getInstance fills it on first use.
     */
    public static RebateClient instance;
    String api_url = BBAODRequest.getBBAODHost() + "/process/mobile_service/rebate.process.php?id=%s";
    /**
     * Volley's response listeners in fetch report through this interface; callback receives the
     * final response text, which is not necessarily a url.
     */
    public interface DataClientCallback{
        public void callback(String url);
        public void callbackError(String error);
    }




}
