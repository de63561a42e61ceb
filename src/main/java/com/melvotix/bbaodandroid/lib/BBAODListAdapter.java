/*
 * A BaseAdapter whose count, items and ids all come from the public data list. Subclasses only
 * have to build the rows in getView.
 */
package com.melvotix.bbaodandroid.lib;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over data; subclasses build the rows in getView.
 */
abstract public class BBAODListAdapter extends BaseAdapter {
    /**
     * Callers fill or replace this list directly. BaseAdapter only redraws after
     * notifyDataSetChanged.
     */
    public List data = new ArrayList();
    protected LayoutInflater layoutInflater;

    public BBAODListAdapter(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids change whenever the list is reordered.
        return position;
    }
}
