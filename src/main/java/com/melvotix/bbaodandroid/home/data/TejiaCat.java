/*
 * Defines the fixed set of deal categories, each pairing a display name with the cid value sent to
 * the tejia endpoint.
 */
package com.melvotix.bbaodandroid.home.data;

import java.util.ArrayList;
import java.util.List;

public class TejiaCat {
    public String name;
    public String cid;
    public int order;
    public TejiaCat(String name, String cid, int order){
        this.name = name;
        this.cid = cid;
        this.order = order;
    }
    /**
     * Builds a new list on each call, in display order. Every entry has order 0, and the first
     * cid, "all", matches TejiaClient's default category.
     */
    public static List<TejiaCat> getStandard(){
        List<TejiaCat> cats = new ArrayList<>();
        cats.add(new TejiaCat("全部", "all", 0));
        cats.add(new TejiaCat("女装", "women", 0));
        cats.add(new TejiaCat("丽人", "beauty", 0));
        cats.add(new TejiaCat("搭配", "collocation", 0));
        cats.add(new TejiaCat("居家", "home", 0));
        cats.add(new TejiaCat("生活", "life", 0));
        cats.add(new TejiaCat("零食", "snacks", 0));
        cats.add(new TejiaCat("男人", "man", 0));
        cats.add(new TejiaCat("亲子", "children", 0));
        cats.add(new TejiaCat("其它", "else", 0));
        return cats;
    }
}
