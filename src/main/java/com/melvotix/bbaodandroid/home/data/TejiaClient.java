/*
 * Fetches pages of deal items from the tejia endpoint and turns the JSON array into TejiaItem
 * lists for list-style or recycler-style fragments. preLoad runs one early fetch, keeps the result
 * in static fields and starts image downloads for the first items. TejiaItemAdapter reads
 * preImages and registers its views in preImageViews, so an image that finishes downloading later
 * still reaches the right ImageView. The static maps and preloadTejiaListFragment are shared
 * across the process and are written from Volley and Glide callbacks. Both fetchItems overloads
 * build the same URL and parse the same way; they differ only in the callback type.
 */
package com.melvotix.bbaodandroid.home.data;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melvotix.bbaodandroid.MainActivity;
import com.melvotix.bbaodandroid.home.TejiaListFragment;
import com.melvotix.bbaodandroid.lib.BBAODListFragment;
import com.melvotix.bbaodandroid.lib.BBAODRecyclerFragment;
import com.melvotix.bbaodandroid.lib.BBAODRequest;
import com.melvotix.bbaodandroid.lib.GlideApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TejiaClient implements BBAODListFragment.DataClient, BBAODRecyclerFragment.DataClient{
    /**
     * Uses a fresh client, so the category is "all", and asks for page 1 with 30 items.
     */
    public static void preLoad() {
        TejiaClient client = new TejiaClient();
        client.fetchItems(1, 30, new BBAODListFragment.DataClientCallback(){
            @Override
            public void callback(List data) {
                preloadData = data;
                // At most five images are preloaded, and a shorter page stops at its size: a page
                // of 3 items starts 3 downloads.
                for(int i=0; i<5 && i<data.size(); i++) {
                    final TejiaItem item = (TejiaItem) data.get(i);
                    // A key with a null value marks a download still in progress. Adapters check
                    // containsKey and park their ImageView in preImageViews until onResourceReady
                    // fills it.
                    preImages.put(item.picUrl, null);
                    GlideApp.with(MainActivity.context)
                            .load(item.picUrl)
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    preImages.put(item.picUrl, resource);
                                    // The view is looked up only when the image arrives, so a view
                                    // registered after the put above still receives the drawable.
                                    ImageView imgView = TejiaClient.preImageViews.get(item.picUrl);
                                    if (imgView != null) {
                                        imgView.setImageDrawable(resource);
                                    }
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    // Without the entry, adapters load the image themselves.
                                    preImages.remove(item.picUrl);
                                }
                            });
                }
                // If no fragment is registered yet, the list stays in preloadData, and this
                // callback does not notify a fragment that is assigned later.
                if (preloadTejiaListFragment != null) {
                    preloadTejiaListFragment.loadData(data, "加载成功");
                }else{
                    preloadData = data;
                }
            }

            @Override
            public void callbackError(String error) {
                // With no registered fragment, the error is dropped and preloadData keeps whatever
                // it held before.
                if(preloadTejiaListFragment != null){
                    preloadTejiaListFragment.loadData(null, error);
                }
            }
        });

    }
    /**
     * Category sent as the cid query value; callers may set it to a TejiaCat cid before fetching.
     */
    public String cid;
    public TejiaClient(){
        cid = "all";
    }
    /**
     * Item list from the last successful preload, holding TejiaItem objects; null until a preload
     * succeeds.
     */
    public static List preloadData;
    /**
     * Fragment that receives the preload result or error; null until something assigns it.
     */
    public static TejiaListFragment preloadTejiaListFragment;
    public static Map<String, Drawable> preImages = new HashMap<>();
    /**
     * ImageViews waiting for a preloaded image, keyed by picture URL. Nothing here removes
     * entries, and a later view registered for the same URL replaces the earlier one.
     */
    public static Map<String, ImageView> preImageViews = new HashMap<>();

    /**
     * Filled in order with page, page_size and cid, for example page=2&page_size=30&cid=women.
     */
    String api_url = BBAODRequest.getBBAODHost() + "/process/mobile_service/tejia.process.php?page=%d&page_size=%d&cid=%s";

    @Override
    public void fetchItems(int page, int pageSize, final BBAODListFragment.DataClientCallback callback)
    {
        String fetch_url = String.format(api_url, page, pageSize, cid);
        Log.d("TejiaClient", String.format("call url : %s", fetch_url));
        BBAODRequest request = new BBAODRequest(Request.Method.GET, fetch_url, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                try {
                    // The body must be a JSON array: an object or plain text throws and is
                    // reported below, while an empty array yields an empty list.
                    JSONArray itemJsonArray = new JSONArray(response);
                    List data = new ArrayList<>();
                    for (int i = 0; i < itemJsonArray.length(); i++) {
                        JSONObject itemJson = itemJsonArray.getJSONObject(i);
                        // getString throws when a key is missing, so a single incomplete item
                        // fails the whole page instead of being skipped.
                        String num_iid = itemJson.getString("num_iid");
                        String title = itemJson.getString("title");
                        String picUrl = itemJson.getString("picUrl");
                        String price = itemJson.getString("price");
                        String discount = itemJson.getString("discount");
                        String tag_info = itemJson.getString("tag_info");
                        String value = itemJson.getString("value");
                        TejiaItem ti = new TejiaItem(num_iid, title, picUrl, price, discount, tag_info, value);
                        data.add(ti);
                    }
                    callback.callback(data);
                } catch (JSONException e) {
                    // Parse failures report the same text as network failures, so callers cannot
                    // tell the two apart.
                    callback.callbackError("网络错误");
                    Log.e("TejiaClient", "fetchTejiaItems json exception", e);
                }
            }
        },
        new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TejiaClient", "fetchTejiaItems get url error "+error.getLocalizedMessage(), error);
                callback.callbackError("网络错误");
            }
        });
        // fetchItems returns immediately; one of the two callbacks runs when the queued request
        // finishes.
        MainActivity.requestQueue.add(request);
    }

    @Override
    public void fetchItems(int page, int pageSize, final BBAODRecyclerFragment.DataClientCallback callback){
        String fetch_url = String.format(api_url, page, pageSize, cid);
        Log.d("TejiaClient", String.format("call url : %s", fetch_url));
        BBAODRequest request = new BBAODRequest(Request.Method.GET, fetch_url, new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        try {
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
                                TejiaItem ti = new TejiaItem(num_iid, title, picUrl, price, discount, tag_info, value);
                                data.add(ti);
                            }
                            callback.callback(data);
                        } catch (JSONException e) {
                            callback.callbackError("网络错误");
                            Log.e("TejiaClient", "fetchTejiaItems json exception", e);
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TejiaClient", "fetchTejiaItems get url error "+error.getLocalizedMessage(), error);
                        callback.callbackError("网络错误");
                    }
                });
        MainActivity.requestQueue.add(request);
    }
}
