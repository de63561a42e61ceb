/*
 * Adds three overlay views to a vertical list once it is attached: a centred spinner, a hidden
 * centred label and a scroll-to-top button, all placed in the grandparent view and positioned by
 * posted runnables so that measured sizes are known. activeLisener installs a scroll listener that
 * keeps the last two scroll offsets. It reports those offsets and the last fully visible item to
 * the Listener, picks the fling direction when scrolling settles, and slides the button into view
 * as the list scrolls. setLisener must be called before activeLisener.
 */
package com.melvotix.bbaodandroid.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvotix.bbaodandroid.R;

public class BBAODRecyclerView extends RecyclerView {

    /**
     * Fed only by activeLisener's scroll listener; onScroll(int) gets the negated scroll offset,
     * which is 0 at the top and more negative further down, and both onScroll variants fire on
     * every scroll step.
     */
    public interface Listener {
        void onFlingUp();
        void onFlingDown();
        void onScroll(int dylast);
        void onScroll(int lastVisibleItemPosition, int itemCount);
    }

    private Listener listener;

    public BBAODRecyclerView(Context context) {
        super(context);
        init();
    }

    public BBAODRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BBAODRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setLisener(Listener listener) {
        this.listener = listener;
    }

    /**
     * All constructors end here, so every instance gets the LinearLayoutManager that the scroll
     * listener later casts to.
     */
    private void init() {
        setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
    }

    /**
     * Moves the spinner and label from wherever they currently are, so repeated calls add up; both
     * fields stay null until the first attach.
     */
    public void centerOffset(int offsetY) {
        this.bar.setY(this.bar.getY() + offsetY);
        this.resultLabel.setY(this.resultLabel.getY() + offsetY);
    }

    public View bar = null;
    public TextView resultLabel = null;


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // scrollToTop is only assigned by the overlay setup, so a detach and reattach does not add
        // a second set of overlays.
        if(this.scrollToTop == null) {
            this.initIndicator();
            this.initScrollToTopView();
            this.initResultLabel();
        }

    }

    private void initResultLabel() {

        final ViewGroup viewGroup = this.getParentView();
        final TextView textView = new TextView(this.getContext());
        textView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText("网络错误");
        textView.setTextColor(Color.parseColor("#aaaaaa"));
        textView.setTextSize(18);
        textView.setVisibility(View.INVISIBLE);

        // Posted so it runs after layout, when measured sizes are real; a 1080 px group and a 200
        // px label give x = 440.
        viewGroup.post(new Runnable() {
            @Override
            public void run() {
                textView.setX(viewGroup.getMeasuredWidth() / 2 - textView.getMeasuredWidth() / 2);
                textView.setY(viewGroup.getMeasuredHeight() / 2 - textView.getMeasuredHeight() / 2);
                textView.bringToFront();
            }
        });

        viewGroup.addView(textView);

        this.resultLabel = textView;
    }

    private void initIndicator() {

        final ViewGroup viewGroup = getParentView();

        ProgressBar progressBar = new ProgressBar(this.getContext());
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_IN);
        // 40 dp in pixels, used for both sides of the square holder and for centring; at density 3
        // this is 120 px.
        final int width = BBAODUtil.transferDpToPixel(progressBar, 40);

        final FrameLayout frameLayout = new FrameLayout(this.getContext());
        frameLayout.addView(progressBar);
        frameLayout.setLayoutParams(new LayoutParams(width, width));

        this.bar = frameLayout;

        viewGroup.post(new Runnable() {
            @Override
            public void run() {
                frameLayout.setX(viewGroup.getMeasuredWidth() / 2 - width / 2);
                frameLayout.setY(viewGroup.getMeasuredHeight() / 2 - width / 2);
                frameLayout.bringToFront();
            }
        });

        viewGroup.addView(frameLayout);
    }

    /**
     * The button and the Y limits it moves between; both limits stay 0 until the posted runnable
     * below has run.
     */
    private ImageView scrollToTop = null;
    private int scrollToTopMaxY = 0;
    private int scrollToTopMinY = 0;

    private void initScrollToTopView() {

        final ViewGroup viewGroup = getParentView();

        final ImageView imageView = new ImageView(this.getContext());
        imageView.setImageResource(R.mipmap.scroll_to_top);
        imageView.setBackgroundResource(android.R.color.transparent);
        final int width = BBAODUtil.transferDpToPixel(imageView, 40);
        imageView.setLayoutParams(new LayoutParams(width, width));

        viewGroup.post(new Runnable() {
            @Override
            public void run() {
                imageView.setY(200);
                // Uses this list's width, not the group's: with 1080 px and an 80 px button, x =
                // 1080 - 40 - 135 = 905.
                imageView.setX(getMeasuredWidth() - width / 2 - getMeasuredWidth() / 4 / 2);

                // The maximum lies 100 dp below the list's bottom edge, so the button starts out
                // of view, and the minimum lies 145 dp above it; at height 1000 and density 2 they
                // are 1200 and 710.
                scrollToTopMaxY = getMeasuredHeight() + BBAODUtil.transferDpToPixel(imageView, 100);
                scrollToTopMinY = getMeasuredHeight() - BBAODUtil.transferDpToPixel(imageView, 145);
                imageView.setY(scrollToTopMaxY);
            }
        });

        final RecyclerView recyclerView = this;

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        this.scrollToTop = imageView;

        viewGroup.addView(imageView);
    }

    /**
     * Needs at least two ancestors, with the grandparent being a ViewGroup, or the cast fails.
     */
    private ViewGroup getParentView() {

        return (ViewGroup) getParent().getParent();
    }

    /**
     * Negated offsets from the previous and latest onScrolled calls; their order gives the fling
     * direction.
     */
    private int dyElder = 0;
    private int dyNewer = 0;

    /**
     * The listener is captured now, so a later setLisener call is not seen, and each call adds one
     * more scroll listener.
     */
    public void activeLisener() {

        final Listener listener = this.listener;

        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                BBAODRecyclerView bbaodRecyclerView = (BBAODRecyclerView) recyclerView;

                if (newState == BBAODRecyclerView.SCROLL_STATE_SETTLING) {
                    Log.v("BBAODRecyclerView", String.format("state: %d newer: %d elder: %d",
                            newState, bbaodRecyclerView.dyNewer, bbaodRecyclerView.dyElder));

                    if (listener != null) {
                        // A larger dyNewer means the offset shrank, so the list was moving toward
                        // its top; equal values count as down.
                        if(bbaodRecyclerView.dyNewer > bbaodRecyclerView.dyElder) {
                            listener.onFlingUp();
                        }else {
                            listener.onFlingDown();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // With no children the offsets stay unchanged and no callbacks fire.
                if(recyclerView.getChildAt(0) == null) return;

                BBAODRecyclerView bbaodRecyclerView = (BBAODRecyclerView)recyclerView;

                bbaodRecyclerView.dyElder = bbaodRecyclerView.dyNewer;
                bbaodRecyclerView.dyNewer = bbaodRecyclerView.computeVerticalScrollOffset() * -1;

                LinearLayoutManager layoutManager = (LinearLayoutManager) bbaodRecyclerView.getLayoutManager();

                Log.v("BBAODRecyclerView", String.format("newer: %d  elder: %d  ",
                        bbaodRecyclerView.dyNewer, bbaodRecyclerView.dyElder));

                if (listener != null) {
                    listener.onScroll(bbaodRecyclerView.dyNewer);
                    listener.onScroll(layoutManager.findLastCompletelyVisibleItemPosition(), layoutManager.getItemCount());
                }

                // The button rises one pixel for every three scrolled and is clamped to the
                // limits; with 1200 and 710, an offset of 300 gives 1100, and 1800 gives 600,
                // which is clamped to 710.
                int scrollToTopY = scrollToTopMaxY + bbaodRecyclerView.dyNewer / 3;
                scrollToTopY = scrollToTopY > scrollToTopMaxY ? scrollToTopMaxY : scrollToTopY;
                scrollToTopY = scrollToTopY < scrollToTopMinY ? scrollToTopMinY : scrollToTopY;

                Log.v("BBAODRecyclerView", String.format("scrollToTopY : %d  scrollToTopMaxY: %d  scrollToTopMinY: %d  dyNewer: %d ",
                        scrollToTopY, scrollToTopMaxY, scrollToTopMinY, bbaodRecyclerView.dyNewer));

                scrollToTop.setY(scrollToTopY);
            }
        });

    }
}
