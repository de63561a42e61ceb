/*
 * Builds a horizontal bar of three children added left to right: a return button that stays hidden
 * until setReturn shows it, a title that takes all the width left over, and a row of action
 * buttons. The return button and every action are made by textButton, so they share one look.
 * setTitle(title, page) also stores the page name as the bar's tag. setScrollTitle switches the
 * title to marquee mode and leaves it in that mode.
 */
package com.melvotix.bbaodandroid.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvotix.bbaodandroid.R;
import com.melvotix.bbaodandroid.lib.BBAODUtil;

/**
 * Title bar: an optional return button on the left, the title, and text actions on the right.
 * The page name given with a title is kept as the bar's tag.
 */
public class TitleBar extends LinearLayout {
    /**
     * First child. It is created hidden and takes no space until setReturn(true, …) is called.
     */
    private TextView returnView;
    private TextView titleView;
    private LinearLayout actionsView;

    public TitleBar(Context context) {
        super(context);
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // BBAODUtil.transferDpToPixel turns dp into pixels for this view, so the bar is at least
        // 48dp tall on any screen density.
        setMinimumHeight(BBAODUtil.transferDpToPixel(this, 48));
        int padding = BBAODUtil.transferDpToPixel(this, 12);

        // The order of the addView calls fixes the order on screen: return button, then title,
        // then actions.
        returnView = textButton("返回");
        returnView.setVisibility(GONE);
        addView(returnView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(padding, 0, padding, 0);
        // A width of 0 with weight 1 gives the title only the width the return button and actions
        // leave. A long title is cut off with an ellipsis rather than pushing the actions off the
        // bar.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        actionsView = new LinearLayout(getContext());
        actionsView.setOrientation(HORIZONTAL);
        addView(actionsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Each call replaces the tag. The one-argument setTitle leaves the tag as it was.
     */
    public void setTitle(String title, String page) {
        setTitle(title);
        setTag(page);
    }

    /**
     * A title that scrolls as a marquee when it is longer than the bar.
     */
    public void setScrollTitle(String title, String page) {
        // The marquee setting stays after this call, so any later setTitle also scrolls. A repeat
        // limit of -1 makes the marquee repeat forever.
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setMarqueeRepeatLimit(-1);
        // A marquee only runs on a selected view.
        titleView.setSelected(true);
        setTitle(title, page);
    }

    /**
     * Each call replaces the click listener. With show false the button is hidden but keeps its
     * listener. callBack is called on every tap, so it must not be null while the button can be
     * tapped.
     */
    public void setReturn(boolean show, final returnCallBack callBack) {
        returnView.setVisibility(show ? VISIBLE : GONE);
        returnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.callback();
            }
        });
    }

    /**
     * Gives the text 12dp padding on every side, which makes the whole padded area a touch target.
     */
    private TextView textButton(String text) {
        int padding = BBAODUtil.transferDpToPixel(this, 12);
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(15);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * Buttons are added to the right in call order, with no check for duplicates: adding the same
     * action twice gives two buttons.
     */
    public void addAction(final TextAction action) {
        TextView actionView = textButton(action.text);
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                action.performAction(view);
            }
        });
        actionsView.addView(actionView);
    }

    /**
     * Removes only the action buttons. The title and the return button stay as they are.
     */
    public void removeAllActions() {
        actionsView.removeAllViews();
    }

    public interface returnCallBack {
        void callback();
    }

    /**
     * The text is read once, when addAction makes the button. Changing it later does not change a
     * button that already exists.
     */
    public static abstract class TextAction {
        private String text;

        public TextAction(String text) {
            this.text = text;
        }

        public abstract void performAction(View view);
    }
}
