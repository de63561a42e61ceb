/*
 * A RecyclerView adapter whose item count is the size of the public data list. Subclasses create
 * and bind the plain ViewHolder it declares.
 */
package com.melvotix.bbaodandroid.lib;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter over data; subclasses create and bind the ViewHolder below.
 */
abstract public class BBAODRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callers change this list directly and must notify the adapter themselves.
     */
    public List data = new ArrayList();

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds only itemView. Subclasses look up child views from it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
