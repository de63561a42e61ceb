/*
 * Abstract fragment showing a paged BBAODRecyclerView list from a DataClient and
 * BBAODRecyclerAdapter supplied by a subclass. onCreateView wires scroll callbacks and
 * pull-to-refresh, activates the listener and starts the first load at once. load and refresh
 * fetch page 1 and replace the data, while loadMore appends the next page when few items remain
 * past the first visible one. Every fetch goes through beforeRequest and afterRequest, which set
 * and clear a shared loading flag that blocks overlapping requests and toggle the progress
 * indicator and result label.
 */
package com.melvotix.bbaodandroid.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvotix.bbaodandroid.R;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

abstract public class BBAODRecyclerFragment extends Fragment {
    private boolean loading = false;
    private Object loadingLock = new Object();

    /**
     * pageNo holds the next page to fetch: each request passes pageNo++, so after page 1 it is 2.
     */
    int pageSize = 20;
    int maxItemCount = 300;
    int pageNo = 1;

    protected BBAODRecyclerAdapter adapter = null;
    protected BBAODRecyclerView recyclerView = null;
    protected PullToRefreshView mPullToRefreshView = null;
    protected DataClient client = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lib_bbaod_recycler_fragment, container, false);
        adapter = getAdapter();
        recyclerView = (BBAODRecyclerView) root.findViewById(R.id.bbaod_recycler_view);
        recyclerView.setAdapter(adapter);

        recyclerView.setLisener(new BBAODRecyclerView.Listener() {
            public void onFlingUp() {
                BBAODRecyclerFragment.this.onListFlingUp();
            }
            public void onFlingDown() {
                BBAODRecyclerFragment.this.onListFlingDown();
            }
            public void onScroll(int scrollY) {
                BBAODRecyclerFragment.this.onListScroll(scrollY);
            }
            public void onScroll(int firstVisible, int total) {
                Log.v("Home", String.format("position: %d   total: %d", firstVisible, total));
                // Loads when less than half a page remains past the first visible item, e.g.
                // pageSize 20 and total 40 trigger once firstVisible exceeds 30. There is no
                // full-page check, so paging continues until the total reaches maxItemCount.
                if (total > 1 && total < maxItemCount && total - firstVisible < pageSize / 2) {
                    loadMore();
                }
            }
        });
        // Activated before any data arrives, so scroll callbacks work from the start.
        recyclerView.activeLisener();

        mPullToRefreshView = (PullToRefreshView) root.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // postDelayed with 0 runs refresh on a later message rather than inside the
                // refresh callback.
                mPullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BBAODRecyclerFragment.this.refresh();
                    }
                }, 0);
            }
        });

        client = getDataClient(getContext());
        // The first fetch starts during onCreateView; its callbacks use the adapter, recyclerView
        // and mPullToRefreshView set above.
        load();

        return root;
    }

    private void refresh() {
        if (loading) return;
        pageNo = 1;
        beforeRequest();
        // Fetches page 1 and leaves pageNo at 2 for the next loadMore.
        client.fetchItems(pageNo++, pageSize, new DataClientCallback() {
            public void callback(List result) {
                adapter.data = result;
                adapter.notifyDataSetChanged();
                afterRequest(result.size() == 0 ? "没有结果" : null);
            }
            public void callbackError(String msg) {
                // On error the list is emptied and the message appears in the result label.
                adapter.data = new ArrayList();
                adapter.notifyDataSetChanged();
                afterRequest(msg);
            }
        });
    }

    private void loadMore() {
        if (loading) return;
        beforeRequest();
        // pageNo advances with the request and steps back if it fails, so a failed page is asked
        // for again on the next scroll.
        client.fetchItems(pageNo++, pageSize, new DataClientCallback() {
            public void callback(List result) {
                // Appends the page to the existing list.
                adapter.data.addAll(result);
                adapter.notifyDataSetChanged();
                afterRequest(null);
            }
            public void callbackError(String msg) {
                // Paging errors are silent; the page number and the loading flag are reset.
                pageNo--;
                afterRequest(null);
            }
        });
    }

    private void load() {
        if (loading) return;
        beforeRequest();
        pageNo = 1;
        client.fetchItems(pageNo++, pageSize, new DataClientCallback() {
            public void callback(List result) {
                adapter.data = result;
                adapter.notifyDataSetChanged();
                afterRequest(result.size() == 0 ? "没有结果" : null);
            }
            public void callbackError(String msg) {
                afterRequest(msg);
            }
        });
    }

    private void beforeRequest() {
        synchronized (loadingLock) {
            loading = true;
        }
        // The views are toggled only once recyclerView and its bar exist.
        if (recyclerView != null && recyclerView.bar != null) {
            recyclerView.resultLabel.setVisibility(View.INVISIBLE);
            recyclerView.bar.setVisibility(View.VISIBLE);
        }
    }

    private void afterRequest(String msg) {
        synchronized (loadingLock) {
            loading = false;
        }
        if (recyclerView != null && recyclerView.bar != null) {
            recyclerView.bar.setVisibility(View.INVISIBLE);
            if (msg != null) {
                recyclerView.resultLabel.setText(msg);
                recyclerView.resultLabel.setVisibility(View.VISIBLE);
            } else {
                recyclerView.resultLabel.setVisibility(View.INVISIBLE);
            }
        }

        if (mPullToRefreshView != null) {
            mPullToRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        final View bottomView = activity.findViewById(R.id.bottom_navigation);
        // The host activity must have a bottom_navigation view. Its height is read after layout,
        // and the offset is minus half of it, e.g. 112px gives -56.
        bottomView.post(new Runnable() {
            public void run() {
                int offsetTo = bottomView.getMeasuredHeight() * -1;
                offsetTo = offsetTo / 2;
                recyclerView.centerOffset(offsetTo);
            }
        });
    }

    /**
     * Subclasses supply the data source and the adapter. getDataClient is called just before the
     * first load.
     */
    abstract protected DataClient getDataClient(Context context);

    abstract protected BBAODRecyclerAdapter getAdapter();

    /**
     * Empty hooks that subclasses override to react to scrolling and flings.
     */
    protected void onListScroll(int scrollY) {}
    protected void onListFlingUp() {}
    protected void onListFlingDown() {}

    /**
     * fetchItems must call callback or callbackError, since only they clear the loading flag.
     * callback needs a non-null list.
     */
    public static interface DataClient {
        public void fetchItems(int pageNo, int pageSize, DataClientCallback callback);
    }

    public static interface DataClientCallback {
        public void callback(List data);
        public void callbackError(String msg);
    }

}
