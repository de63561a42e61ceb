/*
 * Holds one deal item as parsed from the tejia JSON, keeping every field as its raw string; the
 * adapters later parse price and discount as floats.
 */
package com.melvotix.bbaodandroid.home.data;

public class TejiaItem {
    public String num_iid;
    public String title;
    public String picUrl;
    public String price;
    public String discount;
    public String tag_info;
    public String value;

    public TejiaItem(String num_iid, String title, String picUrl, String price, String discount, String tag_info, String value){
        this.num_iid = num_iid;
        this.picUrl = picUrl;
        this.title = title;
        this.price = price;
        this.discount = discount;
        this.tag_info = tag_info;
        this.value = value;
    }
}
