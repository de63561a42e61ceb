/*
 * ListView that adds a footer, a centered progress indicator, an empty-result label and a floating
 * scroll-to-top button. The last three are added to its grandparent view on first attach.
 * activeLisener installs a scroll listener that estimates the scroll offset from the first visible
 * child. It reports scroll, position and fling direction to the Listener and slides the button
 * between a hidden spot below the list and a resting spot near its bottom. The owner sets the
 * Listener, then calls activeLisener after loading data; bar and resultLabel are public so it can
 * toggle them.
 */
package com.melvotix.bbaodandroid.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvotix.bbaodandroid.R;

public class BBAODListView extends ListView {
    public static interface Listener {
        public void onScroll(int scrollY);
        public void onScrollPosition(int position);
        public void onFlingUp();
        public void onFlingDown();
    }

    private Listener listener;
    /**
     * Offsets from the two most recent scroll events; comparing them gives a fling's direction.
     */
    private int firstChildTopElder = 0;
    private int firstChildTopNewer = 0;
    private ImageView scrollToTop = null;
    /**
     * Set after layout: max is 100dp below the list's height, so the button is out of view, and
     * min is 145dp above the bottom plus minYAdjust.
     */
    private int scrollToTopMaxY = 0;
    private int scrollToTopMinY = 0;
    public View bar = null;
    public TextView resultLabel = null;
    /**
     * Read only once, in the posted layout runnable, so it must be set before that runs.
     */
    public int minYAdjust = 0;

    public BBAODListView(Context context) {
        super(context);
        init();
    }

    public BBAODListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BBAODListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Takes effect only at the next activeLisener call, which copies the listener into the scroll
     * listener.
     */
    public void setLisener(Listener lis) {
        listener = lis;
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View footer = layoutInflater.inflate(R.layout.common_list_view_foot, null);
        this.addFooterView(footer);

        // The label and indicator are built here but join the view tree only in
        // onAttachedToWindow.
        resultLabel = new TextView(getContext());
        AbsListView.LayoutParams labelLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        resultLabel.setLayoutParams(labelLayoutParams);
        resultLabel.setGravity(Gravity.CENTER);
        resultLabel.setTextColor(Color.parseColor("#aaaaaa"));
        resultLabel.setTextSize(18);

        ProgressBar bar = new ProgressBar(getContext());
        bar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_IN);
        // 40dp spinner inside a full-size centered LinearLayout; the bar field holds the layout,
        // not the ProgressBar.
        int size = BBAODUtil.transferDpToPixel(bar, 40);
        AbsListView.LayoutParams barLayoutParams = new AbsListView.LayoutParams(size, size);
        bar.setLayoutParams(barLayoutParams);
        LinearLayout indicator = new LinearLayout(getContext());
        AbsListView.LayoutParams indicatorLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
        indicator.setLayoutParams(indicatorLayoutParams);
        indicator.setGravity(Gravity.CENTER);
        indicator.addView(bar);
        this.bar = indicator;
    }

    /**
     * Bottom padding shifts the centered content of both views up by offset pixels.
     */
    public void centerOffset(int offset) {
        bar.setPadding(0, 0, 0, offset);
        resultLabel.setPadding(0, 0, 0, offset);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // scrollToTop is null only before the first attach, so a later re-attach does not add the
        // views twice.
        if (scrollToTop == null) {
            initIndicator();
            initScrollToTopView();
            initResultLabel();
        }
    }

    private void initResultLabel() {
        getParentView().addView(resultLabel);
    }

    private void initIndicator() {
        getParentView().addView(bar);
    }

    private void initScrollToTopView() {
        final ViewGroup parentView = getParentView();
        final BBAODListView bbdListView = this;

        final ImageView scrollToTop = new ImageView(getContext());
        scrollToTop.setImageResource(R.mipmap.scroll_to_top);
        scrollToTop.setBackgroundResource(android.R.color.transparent);
        final int width = BBAODUtil.transferDpToPixel(scrollToTop, 40);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
        scrollToTop.setLayoutParams(params);
        scrollToTop.setVisibility(View.INVISIBLE);

        // Position needs measured sizes, so it is set in a runnable posted to the parent.
        parentView.post(new Runnable() {
            public void run() {
                scrollToTop.setY(200);
                // E.g. width 1080px with a 120px button gives X = 1080 - 60 - 135 = 885.
                scrollToTop.setX(getMeasuredWidth() - width / 2 - getMeasuredWidth() / 4 / 2);
                scrollToTopMaxY = getMeasuredHeight() + BBAODUtil.transferDpToPixel(scrollToTop, 100);
                scrollToTopMinY = getMeasuredHeight()
                        - BBAODUtil.transferDpToPixel(scrollToTop, 145) + minYAdjust;
                // The button starts at max Y, below the list, before it is made visible.
                scrollToTop.setY(scrollToTopMaxY);
                scrollToTop.setVisibility(View.VISIBLE);
            }
        });

        scrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bbdListView.smoothScrollToPosition(0);
            }
        });

        this.scrollToTop = scrollToTop;
        parentView.addView(scrollToTop);
    }

    private ViewGroup getParentView() {
        // The added views overlay the list from its grandparent, so the list must be nested at
        // least two levels deep when attached.
        return (ViewGroup)this.getParent().getParent();
    }

    public void activeLisener() {
        final Listener listener = this.listener;
        this.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only a fling reports direction. A newer offset greater than the older one counts
                // as a fling up.
                if (i == SCROLL_STATE_FLING) {
                    BBAODListView currentListView = (BBAODListView)absListView;
                    Log.v("BBAODListView", String.format("state: %d newer: %d elder: %d", i,
                            currentListView.firstChildTopNewer, currentListView.firstChildTopElder));

                    if (listener == null) return;
                    if (currentListView.firstChildTopNewer > currentListView.firstChildTopElder) {
                        listener.onFlingUp();
                    } else {
                        listener.onFlingDown();
                    }
                }
            }

            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // An empty list has no child 0, so nothing is reported.
                if (absListView.getChildAt(0) == null) return;

                BBAODListView currentListView = (BBAODListView)absListView;

                int firstTop = absListView.getChildAt(0).getTop();

                // approximate offset of the list top, assuming equal item heights
                int itemHeight = absListView.getChildAt(0).getMeasuredHeight();
                // E.g. item 3 first visible, 200px items, child top -50 gives -50 - 600 = -650.
                // The offset is 0 at the top and grows more negative when scrolling down.
                int firstChildTop = firstTop + firstVisibleItem * -1 * itemHeight;
                currentListView.firstChildTopElder = currentListView.firstChildTopNewer;
                currentListView.firstChildTopNewer = firstChildTop;
                Log.v("BBAODListView", String.format("scroll Y: %d  firstVisible: %d  visible: %d total: %d elder: %d  newer: %d",
                        absListView.getChildAt(0).getTop(), firstVisibleItem, visibleItemCount, totalItemCount,
                        currentListView.firstChildTopElder, currentListView.firstChildTopNewer));

                if (listener != null) {
                    listener.onScroll(firstChildTopNewer);
                    // Count of rows through the last visible one, which the fragment compares with
                    // its item total.
                    listener.onScrollPosition(firstVisibleItem + visibleItemCount);
                }

                // The button follows a third of the offset, clamped to [min, max]. E.g. max 1900,
                // min 1600, offset -650 gives 1900 - 216 = 1684; at the top it stays hidden at
                // max.
                int scrollToTopY = scrollToTopMaxY + firstChildTop / 3;
                if (scrollToTopY > scrollToTopMaxY) {
                    scrollToTopY = scrollToTopMaxY;
                }

                if (scrollToTopY < scrollToTopMinY) {
                    scrollToTopY = scrollToTopMinY;
                }
                Log.v("BBAODListView", String.format("scrollToTopY : %d  scrollToTopMaxY: %d  scrollToTopMinY: %d  firstChildTop: %d ",
                        scrollToTopY, scrollToTopMaxY, scrollToTopMinY, firstChildTop));
                scrollToTop.setY(scrollToTopY);
            }
        });
    }
}
