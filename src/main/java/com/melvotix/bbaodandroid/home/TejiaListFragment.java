/*
 * Shows the full offers list on top of the generic list fragment: TejiaClient fetches the pages
 * and the shared TejiaItemAdapter draws the rows. In onCreate the fragment registers itself as the
 * target of TejiaClient's preload. Once its view exists, it shows the preloaded first page if
 * there is one, and loads the page itself if there is not.
 */
package com.melvotix.bbaodandroid.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.melvotix.bbaodandroid.home.data.TejiaClient;
import com.melvotix.bbaodandroid.home.data.TejiaItemAdapter;
import com.melvotix.bbaodandroid.lib.BBAODListAdapter;
import com.melvotix.bbaodandroid.lib.BBAODListFragment;

/**
 * The "all" offers list. TejiaClient.preLoad hands its first page to this fragment, or leaves it
 * in preloadData when the view is not there yet.
 */
public class TejiaListFragment extends BBAODListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the preload result arrives, so the result can reach this fragment. Each
        // new instance replaces the static reference.
        TejiaClient.preloadTejiaListFragment = this;
    }

    @Override
    protected DataClient getDataClient(Context context) {
        return new TejiaClient();
    }

    @Override
    protected BBAODListAdapter getAdapter(LayoutInflater inflater) {
        return TejiaItemAdapter.getInstance(inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without preloaded data the fragment loads the first page itself, so the list is never
        // left empty on purpose.
        if (TejiaClient.preloadData != null) {
            loadData(TejiaClient.preloadData, "加载成功");
        } else {
            load();
        }
    }
}
