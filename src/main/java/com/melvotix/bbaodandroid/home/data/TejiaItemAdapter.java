/*
 * Builds list rows for deal items, filling the image, title, tag and a styled price line from each
 * TejiaItem. The image comes from TejiaClient's preload maps when its URL was preloaded, and
 * otherwise straight from Glide. Tapping a row passes the item title to AitaobaoClient.preLoad and
 * then switches MainActivity to the Taobao fragment.
 */
package com.melvotix.bbaodandroid.home.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvotix.bbaodandroid.MainActivity;
import com.melvotix.bbaodandroid.R;
import com.melvotix.bbaodandroid.lib.BBAODListAdapter;
import com.melvotix.bbaodandroid.lib.BBAODUtil;
import com.melvotix.bbaodandroid.lib.GlideApp;
import com.melvotix.bbaodandroid.taobao.data.AitaobaoClient;

public class TejiaItemAdapter extends BBAODListAdapter {

    private static TejiaItemAdapter instance;

    /**
     * Keeps the first adapter it creates; later calls return that adapter and ignore the inflater
     * they pass in.
     */
    public static TejiaItemAdapter getInstance(LayoutInflater layoutInflater){
        if(instance == null){
            instance = new TejiaItemAdapter(layoutInflater);
        }
        return instance;
    }

    public TejiaItemAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TejiaItem item = (TejiaItem) data.get(position);
        View itemView = layoutInflater.inflate(R.layout.home_tejia_item, null);

        ImageView imgView = (ImageView) itemView.findViewById(R.id.home_tejia_imageView);
        // Preloaded images are either ready or registered to be filled in once loaded
        if (TejiaClient.preImages.containsKey(item.picUrl)) {
            Drawable cachedDrawable = TejiaClient.preImages.get(item.picUrl);
            if (cachedDrawable != null) {
                imgView.setImageDrawable(cachedDrawable);
            } else {
                TejiaClient.preImageViews.put(item.picUrl, imgView);
            }
        }else {
            // URLs that were never preloaded, or were removed after a failed preload, load through
            // Glide with a placeholder.
            GlideApp.with(itemView)
                    .load(item.picUrl)
                    .placeholder(R.mipmap.default_img)
                    .into(imgView);
        }
        TextView textView = (TextView) itemView.findViewById(R.id.home_tejia_title);
        textView.setText(item.title);

        TextView tagView = itemView.findViewById(R.id.home_tejia_tag);
        tagView.setText(item.tag_info);
        // measure(0, 0) uses an unspecified spec, so the tag gets its natural text width; the
        // width is then fixed at that value plus BBAODUtil.transferDpToPixel(tagView, 6).
        tagView.measure(0, 0);
        tagView.getLayoutParams().width = tagView.getMeasuredWidth() + BBAODUtil.transferDpToPixel(tagView, 6);

        TextView priceView = (TextView) itemView.findViewById(R.id.home_tejia_price);
        // new Float throws NumberFormatException on non-numeric text, and %.1f rounds to one
        // decimal, so "39.00" becomes "39.0".
        String originPrice = String.format("%.1f", new Float(item.price));
        String discount = String.format("%.1f", new Float(item.discount));
        // With discount "19.9" and price "39.0", the text is "¥ 19.9  原价: ¥ 39.0". The first ¥ and
        // its space sit at 0 and 1, the discount at 2 to 5, and the second ¥ at 12.
        String rawTxt = "¥ "+discount+"  原价: ¥ "+originPrice;
        SpannableString ss = new SpannableString(rawTxt);
        ss.setSpan(new RelativeSizeSpan(1.2f), 0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ScaleXSpan(0.5f), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int discountLen = discount.length();
        // The end, discountLen+3, also takes in the first space after the discount, which is index
        // 6 in the example.
        ss.setSpan(new RelativeSizeSpan(1.8f), 2,discountLen+3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 2, discountLen+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // discountLen+9 is the space after the second ¥ (13 in the example), and originEnd equals
        // the full text length (18 with "39.0").
        int originStart = discountLen+9;
        int originEnd = originPrice.length() + originStart + 1;
        // Everything from the second space to the end, label and original price alike, is grey and
        // drawn 1.2 times larger.
        ss.setSpan(new RelativeSizeSpan(1.2f), discountLen+3, originEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#979797")), discountLen+3, originEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Narrows the gap between the second ¥ and the original price, as the 0.5 scale does after
        // the first ¥.
        ss.setSpan(new ScaleXSpan(0.4f), originStart, originStart+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(ss);

        String num_iid = item.num_iid;
        itemView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Preloading is requested before the fragment switch, so the title is already
                // passed on when the Taobao screen is chosen.
                AitaobaoClient.preLoad(item.title, true);
                MainActivity.instance.chooseTaobaoFragment();
            }
        });
        return itemView;
    }
}
