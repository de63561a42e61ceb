// Stand-in for com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx (BottomNavigationViewEx
// library): a design BottomNavigationView bound to a ViewPager; the caller's selection listener
// still runs and decides.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

public class BottomNavigationViewEx extends BottomNavigationView {
    private OnNavigationItemSelectedListener listener;
    private ViewPager viewPager;
    private boolean turning = false;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_AUTO
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void enableAnimation(boolean enable) {
    }

    // Selects the item at index as a tap would: the selection listener runs.
    public void setCurrentItem(int index) {
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!turning) {
                    setCurrentItem(position);
                }
            }
        });
        setOnNavigationItemSelectedListener(listener);
    }

    @Override
    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener l) {
        listener = l;
        super.setOnNavigationItemSelectedListener(new OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (listener != null && !listener.onNavigationItemSelected(item)) {
                    return false;
                }
                if (viewPager != null) {
                    Menu menu = getMenu();
                    for (int i = 0; i < menu.size(); i++) {
                        if (menu.getItem(i) == item) {
                            turning = true;
                            viewPager.setCurrentItem(i, false);
                            turning = false;
                        }
                    }
                }
                return true;
            }
        });
    }
}
