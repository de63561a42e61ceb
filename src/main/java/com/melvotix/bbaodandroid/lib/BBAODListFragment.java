/*
 * Abstract fragment that shows a paged list from a DataClient and BBAODListAdapter supplied by a
 * subclass. onCreateView inflates a layout with or without pull-to-refresh and routes
 * BBAODListView scroll events to overridable hooks and to loadMore. loadMore fetches the next page
 * when the user nears the end of a full page. load, refresh and loadData replace the data from
 * page 1, while loadMore appends. A shared loading flag blocks overlapping fetches, and
 * afterRequest wires the pull-to-refresh view once the view exists.
 */
package com.melvotix.bbaodandroid.lib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melvotix.bbaodandroid.R;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

abstract public class BBAODListFragment extends Fragment {
    private boolean loading = false;
    private Object loadingLock = new Object();
    /**
     * Keeps the previous adapter's data when the view is recreated, so onViewCreated can show it
     * again without a fetch.
     */
    private List preData = null;
    protected boolean refreshable = true;
    protected boolean multiPage = true;

    /**
     * load and loadData raise this to the size of a larger first page, so the full-page check in
     * onScrollPosition still matches.
     */
    int pageSize = 30;
    /**
     * Paging stops once the list holds this many items.
     */
    int maxItemCount = 300;
    /**
     * 1-based number of the last page requested.
     */
    int pageNo = 1;

    public BBAODListAdapter adapter = null;
    public BBAODListView listView = null;
    protected PullToRefreshView mPullToRefreshView = null;
    public DataClient client = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        if (refreshable) {
            root = inflater.inflate(R.layout.lib_bbaod_list_fragment, container, false);
        } else {
            root = inflater.inflate(R.layout.lib_bbaod_list_fragment_no_fresh, container, false);
        }

        // The fragment keeps its adapter across view recreation, so the old data is saved before
        // getAdapter replaces it.
        if (adapter != null) {
            preData = adapter.data;
        }
        adapter = getAdapter(inflater);
        listView = (BBAODListView) root.findViewById(R.id.bbaod_list_view);
        listView.setAdapter(adapter);

        listView.setLisener(new BBAODListView.Listener() {
            public void onFlingUp() {
                BBAODListFragment.this.onListFlingUp();
            }
            public void onFlingDown() {
                BBAODListFragment.this.onListFlingDown();
            }
            public void onScroll(int scrollY) {
                BBAODListFragment.this.onListScroll(scrollY);
            }
            public void onScrollPosition(int position) {
                Log.v("Home", String.format("position: %d  ", position));
                boolean loadable = false;
                int total = adapter.data.size();
                // Loads only when the list holds exactly pageNo full pages, e.g. 60 items with
                // pageSize 30 and pageNo 2. A short last page such as 45 items ends paging, and so
                // does reaching 300 items.
                if (!loading && total == pageNo * pageSize && total < maxItemCount) {
                    loadable = true;
                }
                // position counts items through the last visible row. With 60 items it triggers
                // from position 46, since 60 - 46 = 14 < 15.
                if (multiPage && loadable && total - position < pageSize / 2) {
                    loadMore();
                }
            }
        });
        client = getDataClient(getContext());
        // Cleared so that afterRequest looks up and wires the pull-to-refresh view in this new
        // root.
        mPullToRefreshView = null;

        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // afterRequest(null) clears the loading state and wires pull-to-refresh, as a finished
        // fetch would.
        if (preData != null && preData.size() > 0) {
            adapter.data = preData;
            adapter.notifyDataSetChanged();
            listView.activeLisener();
            afterRequest(null);
        }
    }

    public void refresh() {
        // Skips beforeRequest, so the centered progress indicator is not shown during a refresh.
        if (loading) return;
        pageNo = 1;
        synchronized (loadingLock) {
            loading = true;
        }
        client.fetchItems(pageNo, pageSize, new DataClientCallback() {
            public void callback(List result) {
                adapter.data = result;
                adapter.notifyDataSetChanged();
                listView.activeLisener();
                afterRequest(result.size() == 0 ? "没有结果" : null);
            }
            public void callbackError(String msg) {
                // On error the list is emptied and the message appears in the result label.
                adapter.data = new ArrayList();
                adapter.notifyDataSetChanged();
                listView.activeLisener();
                afterRequest(msg);
            }
        });
    }

    private void loadMore() {
        if (loading) return;
        synchronized (loadingLock) {
            loading = true;
        }
        // Advances pageNo before the request and steps it back on error, so a failed page is asked
        // for again on the next scroll.
        client.fetchItems(++pageNo, pageSize, new DataClientCallback() {
            public void callback(List result) {
                // A page with fewer than pageSize items leaves the total off a page boundary, so
                // no further loadMore fires.
                adapter.data.addAll(result);
                adapter.notifyDataSetChanged();
                listView.activeLisener();
                synchronized (loadingLock) {
                    loading = false;
                }
            }
            public void callbackError(String msg) {
                pageNo--;
                synchronized (loadingLock) {
                    loading = false;
                }
            }
        });
    }

    /**
     * Lets a caller supply page-1 data directly. A null result only shows msg, and data is ignored
     * until the adapter, its data and the list view exist.
     */
    public void loadData(List result, String msg) {
        pageNo = 1;
        if (result == null) {
            afterRequest(msg);
            return;
        }
        if (adapter != null && adapter.data != null && listView != null) {
            // E.g. a first page of 40 with pageSize 30 sets pageSize to 40, so 40 == 1 * 40 keeps
            // paging enabled.
            if (result.size() > pageSize) pageSize = result.size();
            adapter.data = result;
            adapter.notifyDataSetChanged();
            listView.activeLisener();
            afterRequest(result.size() == 0 ? "没有结果" : null);
        }
    }

    /**
     * Clears the list and shows the progress indicator before fetching page 1. On error the list
     * stays empty.
     */
    public void load() {
        if (loading) return;
        pageNo = 1;
        adapter.data = new ArrayList();
        adapter.notifyDataSetChanged();
        beforeRequest();
        client.fetchItems(pageNo, pageSize, new DataClientCallback() {
            public void callback(List result) {
                if (result.size() > pageSize) pageSize = result.size();
                adapter.data = result;
                adapter.notifyDataSetChanged();
                listView.activeLisener();
                afterRequest(result.size() == 0 ? "没有结果" : null);
            }
            public void callbackError(String msg) {
                afterRequest(msg);
            }
        });
    }

    public void beforeRequest() {
        synchronized (loadingLock) {
            loading = true;
        }
        if (listView != null && listView.bar != null && listView.resultLabel != null) {
            listView.resultLabel.setVisibility(View.INVISIBLE);
            listView.bar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the loading flag and hides the indicator. It shows msg in the result label, or hides
     * the label when msg is null.
     */
    public void afterRequest(String msg) {
        synchronized (loadingLock) {
            loading = false;
        }
        if (listView != null && listView.bar != null && listView.resultLabel != null) {
            listView.bar.setVisibility(View.INVISIBLE);
            if (msg != null) {
                listView.resultLabel.setText(msg);
                listView.resultLabel.setVisibility(View.VISIBLE);
            } else {
                listView.resultLabel.setVisibility(View.INVISIBLE);
            }
        }

        // Wired on the first finished request after each onCreateView. postDelayed with 0 runs
        // refresh on a later message rather than inside the refresh callback.
        if (mPullToRefreshView == null && refreshable && getView() != null) {
            mPullToRefreshView = (PullToRefreshView) getView().findViewById(R.id.pull_to_refresh);
            mPullToRefreshView.setRefreshStyle(PullToRefreshView.STYLE_SUN);
            mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mPullToRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BBAODListFragment.this.refresh();
                        }
                    }, 0);
                }
            });
            mPullToRefreshView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    onPullToRefreshViewTouch();
                    // Returning false leaves the touch unconsumed, so pull-to-refresh still
                    // handles it.
                    return false;
                }
            });
        }
        if (mPullToRefreshView != null) {
            // Stops the refresh animation after any request finishes.
            mPullToRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the host activity has a bottom navigation, the list gets bottom padding of that
        // height, and the indicator and label are padded by the same amount.
        if (getActivity().findViewById(R.id.bottom_navigation) != null) {
            listView.centerOffset(BBAODUtil.transferDpToPixel(listView, BBAODUtil.getBottomHeight()));
            listView.setPadding(0, 0, 0, BBAODUtil.transferDpToPixel(listView, BBAODUtil.getBottomHeight()));
        }
    }

    /**
     * Subclasses supply the data source and the adapter. Both are called on every onCreateView.
     */
    abstract protected DataClient getDataClient(Context context);

    abstract protected BBAODListAdapter getAdapter(LayoutInflater inflater);

    /**
     * Empty hooks that subclasses override to react to scrolling, flings and touches on the
     * pull-to-refresh view.
     */
    public void onListScroll(int scrollY) {}
    public void onListFlingUp() {}
    public void onListFlingDown() {}
    public void onPullToRefreshViewTouch() {}

    /**
     * fetchItems must call callback or callbackError, or the loading flag stays set and blocks
     * every later load, refresh and loadMore. The list passed to callback must be non-null.
     */
    public static interface DataClient {
        public void fetchItems(int pageNo, int pageSize, DataClientCallback callback);
    }

    public static interface DataClientCallback {
        public void callback(List data);
        public void callbackError(String msg);
    }
}
