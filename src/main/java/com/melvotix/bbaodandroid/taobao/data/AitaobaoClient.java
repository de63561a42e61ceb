/*
 * Searches for items by keyword, with state held in static fields shared by every instance.
 * preLoad stores the keyword and marks it pending; loadPending then writes it into the search box
 * and starts the list load once the list's view exists. checkAndSearch feeds preLoad with new
 * clipboard text and can switch to the Taobao tab. fetchItems builds the url from the keyword and
 * page, sends a GET, and turns the JSON array it gets back into TejiaItem objects for the list's
 * callback.
 */
package com.melvotix.bbaodandroid.taobao.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melvotix.bbaodandroid.MainActivity;
import com.melvotix.bbaodandroid.R;
import com.melvotix.bbaodandroid.Taobao;
import com.melvotix.bbaodandroid.home.data.TejiaItem;
import com.melvotix.bbaodandroid.lib.BBAODListFragment;
import com.melvotix.bbaodandroid.lib.BBAODRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AitaobaoClient: searches Taobao items for the current keyword. The keyword is shared by every
 * instance, so paging and pull-to-refresh keep searching the last keyword set by preLoad.
 */
public class AitaobaoClient implements BBAODListFragment.DataClient {
    /**
     * Read by every fetchItems call and changed only by preLoad, so every page fetched follows the
     * last keyword set.
     */
    private static String keyword = "";
    /**
     * A keyword waiting for the Taobao list's view; null when nothing waits.
     */
    private static String pendingKeyword = null;
    /**
     * Decides whether the search box shows the keyword or is cleared. The search itself uses the
     * keyword either way.
     */
    private static boolean showKeyword = false;
    /**
     * The clipboard text last seen by checkAndSearch, so the same text is searched only once.
     */
    private static String lastCheckedText = null;

    /**
     * Three slots: the URL-encoded keyword, the page and the page size. For example, keyword "a
     * b", page 2 and size 20 give q=a+b&page=2&page_size=20.
     */
    String api_url = BBAODRequest.getBBAODHost() + "/process/mobile_service/aitaobao.process.php?q=%s&page=%d&page_size=%d";

    /**
     * The keyword is stored before loadPending, so the load it starts already reads the new
     * keyword. A null keyword leaves nothing pending.
     */
    public static void preLoad(String keyword, boolean showKeyword) {
        AitaobaoClient.keyword = keyword;
        AitaobaoClient.showKeyword = showKeyword;
        pendingKeyword = keyword;
        loadPending();
    }

    /**
     * Loads the pending keyword into the Taobao list once its view exists. The Taobao list calls
     * this again when its view is created.
     */
    public static void loadPending() {
        Taobao taobao = Taobao.instance;
        // If any of these is missing, pendingKeyword stays set, and a later call from the list's
        // view creation picks it up.
        if (pendingKeyword == null || taobao == null || taobao.aitaobaoList == null
                || taobao.aitaobaoList.getView() == null) {
            return;
        }
        // The search box is in the Taobao fragment's own view, not in the list's view.
        EditText searchBox = (EditText) taobao.getView().findViewById(R.id.inputSearchEditText);
        searchBox.setText(showKeyword ? pendingKeyword : "");
        // Cleared before the load, so a second call does nothing until preLoad runs again.
        pendingKeyword = null;
        taobao.aitaobaoList.load();
    }

    /**
     * Only the first clip item's text is used, with whitespace trimmed. When switchTab is true,
     * the Taobao fragment is shown after the search is queued.
     */
    public static void checkAndSearch(boolean switchTab) {
        ClipboardManager clipboardManager = (ClipboardManager) MainActivity.context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString().trim();
        // Comparing after the trim means "  shoe " and then "shoe" both count as "shoe", so the
        // second is skipped. A text is searched again only after some other text has been seen.
        if (text.length() == 0 || text.equals(lastCheckedText)) {
            return;
        }
        // Recorded before preLoad, so the same text is skipped next time even if the list cannot
        // load yet.
        lastCheckedText = text;
        preLoad(text, true);
        if (switchTab) {
            MainActivity.instance.chooseTaobaoFragment();
        }
    }

    @Override
    public void fetchItems(int page, int pageSize, final BBAODListFragment.DataClientCallback callback) {
        String fetch_url;
        try {
            fetch_url = String.format(api_url, URLEncoder.encode(keyword, "UTF-8"), page, pageSize);
        } catch (UnsupportedEncodingException e) {
            callback.callbackError("网络错误");
            return;
        }
        Log.d("AitaobaoClient", String.format("call url : %s", fetch_url));
        BBAODRequest request = new BBAODRequest(Request.Method.GET, fetch_url, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a top-level JSON array of objects with all seven keys. One
                    // missing key throws JSONException and the whole page fails, with no partial
                    // list.
                    JSONArray itemJsonArray = new JSONArray(response);
                    List data = new ArrayList<>();
                    for (int i = 0; i < itemJsonArray.length(); i++) {
                        JSONObject itemJson = itemJsonArray.getJSONObject(i);
                        String num_iid = itemJson.getString("num_iid");
                        String title = itemJson.getString("title");
                        String picUrl = itemJson.getString("picUrl");
                        String price = itemJson.getString("price");
                        String discount = itemJson.getString("discount");
                        String tag_info = itemJson.getString("tag_info");
                        String value = itemJson.getString("value");
                        data.add(new TejiaItem(num_iid, title, picUrl, price, discount, tag_info, value));
                    }
                    // Items keep the server's order. An empty array gives an empty list, not an
                    // error.
                    callback.callback(data);
                } catch (JSONException e) {
                    callback.callbackError("网络错误");
                    Log.e("AitaobaoClient", "fetchItems json exception", e);
                }
            }
        },
        new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("AitaobaoClient", "fetchItems get url error " + error.getLocalizedMessage(), error);
                // Every Volley failure reaches the list as the same network error message.
                callback.callbackError("网络错误");
            }
        });
        MainActivity.requestQueue.add(request);
    }
}
