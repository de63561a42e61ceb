/*
 * Lists the user's Taobao orders with their rebates. The activity builds its layout in code: a
 * title bar with a back button sits above a frame that holds the shared TaobaoRebateList fragment.
 * That fragment gets its rows from a TaobaoOrderClient, which GETs a page of a JSON array and
 * turns each element into a TaobaoOrder; TaobaoRebateItemAdapter then draws one row per order.
 * TaobaoOrderClient.preLoad fetches the first page ahead of time into static preloadData and
 * starts image downloads for up to five rows. The static preImages and preImageViews maps let a
 * row drawn before its image arrives receive it when the download finishes. Tapping a row's image
 * opens the item in the Taobao tab and closes this screen.
 */
package com.melvotix.bbaodandroid.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melvotix.bbaodandroid.MainActivity;
import com.melvotix.bbaodandroid.R;
import com.melvotix.bbaodandroid.common.instruction.InstructionActivity;
import com.melvotix.bbaodandroid.component.TitleBar;
import com.melvotix.bbaodandroid.lib.BBAODListAdapter;
import com.melvotix.bbaodandroid.lib.BBAODListFragment;
import com.melvotix.bbaodandroid.lib.BBAODRequest;
import com.melvotix.bbaodandroid.lib.BBAODSwipeBackActivity;
import com.melvotix.bbaodandroid.lib.BBAODUtil;
import com.melvotix.bbaodandroid.lib.GlideApp;
import com.melvotix.bbaodandroid.taobao.data.AitaobaoClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaobaoRebateActivity extends BBAODSwipeBackActivity {

    /**
     * Set at the end of onCreate; the adapter's image click uses it to close the current screen.
     */
    public static TaobaoRebateActivity instance = null;

    /**
     * Initialised once when the class loads, so every creation of this activity places the same
     * fragment object.
     */
    public static BBAODListFragment taobaoRebateList = TaobaoRebateList.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null instead of savedInstanceState, so the superclass never receives saved state.
        super.onCreate(null);
        final TaobaoRebateActivity self = this;
        LinearLayout rootLinearLayout = new LinearLayout(getApplicationContext());
        rootLinearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLinearLayout);



        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("淘宝订单", "taobaoOrder");
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleBar.setReturn(true, new TitleBar.returnCallBack() {

            @Override
            public void callback() {
                self.finish();
            }
        });

        rootLinearLayout.addView(titleBar);


        FrameLayout frameLayout = new FrameLayout(getApplicationContext());
        frameLayout.setBackgroundColor(getResources().getColor(R.color.background));
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // This id and the one given to replace below must be the same value, or the transaction
        // cannot find its container.
        frameLayout.setId(2018061708);
        rootLinearLayout.addView(frameLayout);



        android.support.v4.app.FragmentManager childfragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction childfragmentTransaction = childfragmentManager.beginTransaction();
        childfragmentTransaction.replace(2018061708, taobaoRebateList);
        childfragmentTransaction.commit();



        instance = this;
    }



    @Override
    protected void onResume() {
        super.onResume();





    }


    public static class TaobaoRebateItemAdapter extends BBAODListAdapter {

        public TaobaoRebateItemAdapter(LayoutInflater layoutInflater) {
            super(layoutInflater);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The base adapter's data list must hold TaobaoOrder objects, or this cast fails.
            final TaobaoOrder item = (TaobaoOrder) data.get(position);


            // Each call inflates a fresh row view.
            View tejiaView = layoutInflater.inflate(R.layout.me_taobao_rebate_item, null);

            final TextView taobaoOrderNumber = (TextView) tejiaView.findViewById(R.id.taobaoOrderNumber);
            taobaoOrderNumber.setText(item.tradeId);


            // Only orders with a non-empty info string get the trailing icon and the tap that
            // opens InstructionActivity with that text. The icon is a 20dp square whose bounds are
            // moved down 1px.
            if (item.info != null && item.info.length() > 0) {
                Drawable drawable= taobaoOrderNumber.getResources().getDrawable(R.mipmap.info_order);
                drawable.setBounds(0, 1, BBAODUtil.transferDpToPixel(taobaoOrderNumber, 20), BBAODUtil.transferDpToPixel(taobaoOrderNumber, 20)+1);
                taobaoOrderNumber.setCompoundDrawables(null, null, drawable, null);
                taobaoOrderNumber.requestLayout();
                taobaoOrderNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(taobaoOrderNumber.getContext(), InstructionActivity.class);
                        intent.putExtra("key", item.info);
                        taobaoOrderNumber.getContext().startActivity(intent);
                    }
                });
            }


            TextView taobaoOrderNum = (TextView) tejiaView.findViewById(R.id.taobaoOrderNum);
            taobaoOrderNum.setText(item.num);


            ImageView photoImageView = (ImageView) tejiaView.findViewById(R.id.home_tejia_imageView);
            // There are three cases. With no key, Glide loads the image directly. A key holding a
            // drawable means the preload finished and the drawable is used. A key holding null
            // means the preload is still running, so this view is registered for onResourceReady
            // to fill later. A failed preload removes the key, so later rows fall back to Glide.
            if (TaobaoOrderClient.preImages.containsKey(item.picUrl)) {
                Drawable preImage = TaobaoOrderClient.preImages.get(item.picUrl);
                if (preImage != null)
                    photoImageView.setImageDrawable(preImage);
                else {
                    TaobaoOrderClient.preImageViews.put(item.picUrl, photoImageView);
                }
            } else {
                GlideApp.with(tejiaView)
                        .load(item.picUrl)
                        .placeholder(R.mipmap.default_img)
                        .into(photoImageView);
            }

            
            photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same handoff as the order page: queue the item id for the Taobao tab,
                    // switch to it, and close this activity through the static instance.
                    AitaobaoClient.preLoad("numiid:" + item.num_iid, false);
                    MainActivity.instance.chooseTaobaoFragment();
                    instance.finish();
                }
            });

            TextView tejiaTitle = (TextView) tejiaView.findViewById(R.id.home_tejia_title);
            tejiaTitle.setText(item.title);

            TextView tejiaTag = (TextView) tejiaView.findViewById(R.id.home_tejia_tag);
            tejiaTag.setText(item.payTime);
            // measure(0,0) uses UNSPECIFIED specs, so the result is the text's natural width. The
            // tag is then widened to that width plus 6dp by changing its layout params in place.
            tejiaTag.measure(0,0);

            ViewGroup.LayoutParams layoutParams = tejiaTag.getLayoutParams();
            layoutParams.width =  tejiaTag.getMeasuredWidth() + BBAODUtil.transferDpToPixel(tejiaTag, 6);



            TextView tejiaPrice = (TextView) tejiaView.findViewById(R.id.home_tejia_price);
            String rebate = item.rebate;
            // A non-empty refund replaces the price as the third text segment. refund is never
            // null, because the parser reads it with getString.
            Boolean hasRefund = item.refund.length() > 0;
            // Falls back to a fixed prefix when the server sent no rebate_desc.
            String rebateDesc = (item.rebateDesc != null ? item.rebateDesc : "返 ");
            SpannableString spannableString = new SpannableString(rebateDesc + rebate + item.price);
            if (hasRefund) {
                spannableString = new SpannableString(rebateDesc + rebate + item.refund);
            }
            // Example: prefix "返 " (length 2), rebate "3.50" (4) and price "19.90" (5) give "返
            // 3.5019.90". [0,2) is 1.4x bold, [2,6) is 1.7x bold, and [6,11) is 1.4x in #787878.
            // With a refund, that last range covers the refund text at 1.3x in #979797 instead.
            int startIndex = rebateDesc.length();
            spannableString.setSpan(new RelativeSizeSpan(1.4f), 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int startIndex2 = startIndex + rebate.length();
            spannableString.setSpan(new RelativeSizeSpan(1.7f), startIndex, startIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (hasRefund) {
                int startIndex3 = startIndex2 + item.refund.length();
                spannableString.setSpan(new RelativeSizeSpan(1.3f), startIndex2, startIndex3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#979797")), startIndex2, startIndex3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                int startIndex3 = startIndex2 + item.price.length();
                spannableString.setSpan(new RelativeSizeSpan(1.4f), startIndex2, startIndex3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#787878")), startIndex2, startIndex3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            tejiaPrice.setText(spannableString);

            return tejiaView;
        }
    }


    public static class TaobaoOrderClient implements BBAODListFragment.DataClient {
        /**
         * Singleton used by preLoad. The fragment builds its own client through getDataClient, but
         * both reach the same static fields below.
         */
        private static TaobaoOrderClient client;
        /**
         * Holds the first page from the last preLoad; the fragment shows it on view creation when
         * its adapter is still empty.
         */
        public static List preloadData;
        /**
         * Maps an image URL to its preloaded drawable, or to null while the download is still
         * running.
         */
        public static Map<String, Drawable> preImages = new HashMap<String, Drawable>();
        /**
         * Maps an image URL to the row view waiting for that preload. Each URL keeps only the view
         * registered last.
         */
        public static Map<String, ImageView> preImageViews = new HashMap<String, ImageView>();

        String api_url;

        public TaobaoOrderClient() {
            // The two %d placeholders take page and pageSize in that order.
            this.api_url = BBAODRequest.getBBAODHost() + "/process/mobile_service/orders.process.php?page=%d&pageSize=%d";
        }

        public static TaobaoOrderClient getInstance() {
            if (client == null) {
                client = new TaobaoOrderClient();
            }
            return client;
        }

        public static void preLoad() {
            TaobaoOrderClient client = TaobaoOrderClient.getInstance();
            final TaobaoRebateList taobaoRebateList = TaobaoRebateList.getInstance();

            // Fetches page 1 with 30 rows per page.
            client.fetchItems(1, 30, new BBAODListFragment.DataClientCallback() {

                @Override
                public void callback(final List data) {

                    preloadData = data;

                    // At most the first five rows are preloaded; an empty list starts no
                    // downloads.
                    for (int i=0; i<5 && i<data.size(); i++) {

                        final TaobaoOrder item = (TaobaoOrder) data.get(i);

                        // The null entry is put in before the download starts, so the adapter can
                        // tell a pending image from one never requested.
                        preImages.put(item.picUrl, null);


                        GlideApp.with(MainActivity.context)
                                .load(item.picUrl)
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        // Stores the drawable for rows drawn later and sets it
                                        // directly on a row that registered while the download was
                                        // running.
                                        preImages.put(item.picUrl, resource);
                                        ImageView imageView = preImageViews.get(item.picUrl);
                                        if (imageView != null) {
                                            imageView.setImageDrawable(resource);
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        // Without the entry, the adapter loads the image itself.
                                        preImages.remove(item.picUrl);
                                    }
                                });
                    }

                    if (taobaoRebateList !=  null) {
                        // Passes the rows to the fragment with the success message.
                        taobaoRebateList.loadData(data, "加载成功");
                    } else {
                        preloadData = data;
                    }
                }

                @Override
                public void callbackError(String error) {
                    if (taobaoRebateList !=  null) {
                        // Null data together with the error text lets the fragment show the
                        // failure.
                        taobaoRebateList.loadData(null, error);
                    }
                }
            });
        }

        @Override
        public void fetchItems(int page, int pageSize, final BBAODListFragment.DataClientCallback callback) {
            BBAODRequest request;
            // For example, page 2 with pageSize 30 yields
            // "...orders.process.php?page=2&pageSize=30".
            final String url = String.format(api_url, page, pageSize);
            Log.d("TejiaClient", String.format("call url : %s", url));



            request = new BBAODRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {


                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        List data = new ArrayList();

                        // Every element needs all ten keys. A single missing key throws, and the
                        // whole page is reported as a parse error with no partial list.
                        for (int i=0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String num_iid = jsonObject.getString("numIId");
                            String title = jsonObject.getString("title");
                            String picUrl = jsonObject.getString("picUrl");
                            String price = jsonObject.getString("price");
                            String shopTitle = jsonObject.getString("shopTitle");
                            String payTime = jsonObject.getString("payTime");
                            String rebate = jsonObject.getString("rebate");
                            String tradeId = jsonObject.getString("tradeId");
                            String refund = jsonObject.getString("refund");
                            String num = jsonObject.getString("num");

                            TaobaoOrder order = new TaobaoOrder(num_iid, title, picUrl, price, shopTitle, payTime, rebate, tradeId, refund, num);
                            // "info" and "rebate_desc" are optional
                            try {
                                // When the key is absent the field stays null. The adapter then
                                // shows no info icon, and for rebateDesc uses its default prefix.
                                order.info = jsonObject.getString("info");
                            } catch (JSONException e) {

                            }
                            try {
                                order.rebateDesc = jsonObject.getString("rebate_desc");
                            } catch (JSONException e) {

                            }
                            data.add(order);
                        }
                        callback.callback(data);
                    } catch (JSONException e) {
                        callback.callbackError("解析错误");
                        Log.e("TaobaoOrderClient", "fetchItems json exception", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TaobaoOrderClient", "fetchItems get url error " + error.getLocalizedMessage(), error);
                    callback.callbackError("网络错误");
                }
            });

            // Add the request to the RequestQueue.
            MainActivity.requestQueue.add(request);
        }
    }


    /**
     * Every field keeps the server's string exactly as received. Price, rebate and num are never
     * parsed as numbers and are only displayed.
     */
    public static class TaobaoOrder {
        public String num_iid;
        public String title;
        public String picUrl;
        public String price;
        public String shopTitle;
        public String payTime;
        public String rebate;
        public String tradeId;
        public String refund;
        public String num;
        public String rebateDesc;
        public String info;


        public TaobaoOrder(String num_iid, String title, String picUrl, String price, String shopTitle, String payTime, String rebate, String tradeId, String refund, String num) {
            this.num_iid = num_iid;
            this.title = title;
            this.picUrl = picUrl;
            this.price = price;
            this.shopTitle = shopTitle;
            this.payTime = payTime;
            this.rebate = rebate;
            this.tradeId = tradeId;
            this.refund = refund;
            this.num = num;
        }
    }

    public static class TaobaoRebateList extends BBAODListFragment {

        private static TaobaoRebateList taobaoRebateList;

        public TaobaoRebateList() {

        }


        /**
         * Returns one lazily created fragment shared by every TaobaoRebateActivity.
         */
        public static TaobaoRebateList getInstance() {
            if (taobaoRebateList == null) {
                taobaoRebateList = new TaobaoRebateList();
            }
            return taobaoRebateList;
        }

        @Override
        protected BBAODListAdapter getAdapter(LayoutInflater layoutInflater) {
            return new TaobaoRebateItemAdapter(layoutInflater);
        }

        @Override
        protected DataClient getDataClient(Context context) {
            // Returns a new client on each call; preloaded data still reaches it because
            // preloadData and the image maps are static.
            return new TaobaoOrderClient();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // If the list is still empty and a preload has finished, its rows are shown at once
            // with the no-results message. refresh then fetches current data anyway.
            if (this.adapter != null && this.adapter.data.size() == 0 && TaobaoOrderClient.getInstance().preloadData != null) {
                loadData(TaobaoOrderClient.getInstance().preloadData, "没有结果");
            }
            refresh();
        }




    }

}
