/*
 * Binds deal items into RecyclerView rows with the same layout and price styling as
 * TejiaItemAdapter. Unlike that adapter, it always loads images through Glide without checking the
 * preload maps, and it sets no click handler.
 */
package com.melvotix.bbaodandroid.home.data;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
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

import com.melvotix.bbaodandroid.R;
import com.melvotix.bbaodandroid.lib.BBAODRecyclerAdapter;
import com.melvotix.bbaodandroid.lib.BBAODUtil;
import com.melvotix.bbaodandroid.lib.GlideApp;

public class TejiaItemRecyclerAdapter extends BBAODRecyclerAdapter {
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent drops the layout_ attributes on the layout's root view.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_tejia_item, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TejiaItem item = (TejiaItem) data.get(position);
        View itemView = viewHolder.itemView;
        ImageView imgView = itemView.findViewById(R.id.home_tejia_imageView);
        // Glide cancels the earlier request on a recycled ImageView, so a row rebound to another
        // item shows the placeholder until its new image loads.
        GlideApp.with(itemView)
                .load(item.picUrl)
                .placeholder(R.mipmap.default_img)
                .into(imgView);
        TextView textView = itemView.findViewById(R.id.home_tejia_title);
        textView.setText(item.title);

        TextView tagView = itemView.findViewById(R.id.home_tejia_tag);
        tagView.setText(item.tag_info);
        // Measures the tag at its natural width with an unspecified spec, then fixes the width at
        // that value plus BBAODUtil.transferDpToPixel(tagView, 6).
        tagView.measure(0, 0);
        tagView.getLayoutParams().width = tagView.getMeasuredWidth() + BBAODUtil.transferDpToPixel(tagView, 6);

        TextView priceView = itemView.findViewById(R.id.home_tejia_price);
        String originPrice = String.format("%.1f", new Float(item.price));
        // Non-numeric price or discount text throws NumberFormatException here; "19.90" formats as
        // "19.9".
        String discount = String.format("%.1f", new Float(item.discount));
        String rawTxt = "¥ "+discount+"  原价: ¥ "+originPrice;
        SpannableString ss = new SpannableString(rawTxt);
        ss.setSpan(new RelativeSizeSpan(1.2f), 0,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ScaleXSpan(0.5f), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int discountLen = discount.length();
        ss.setSpan(new RelativeSizeSpan(1.8f), 2,discountLen+3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 2, discountLen+3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The grey span simply runs to the end of the text, the same index TejiaItemAdapter
        // computes as originEnd; its size factor here is 1.3 instead of 1.2.
        int originEnd = ss.length();
        ss.setSpan(new RelativeSizeSpan(1.3f), discountLen+3, originEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#979797")), discountLen+3, originEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // discountLen+9 is the space after the second ¥, index 13 when the discount is "19.9".
        ss.setSpan(new ScaleXSpan(0.4f), discountLen + 9, discountLen + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(ss);
    }
}
