/*
 * Checks MainActivity on start. Its ViewPager holds the Home, Taobao, Malls and Me fragments in
 * that order and opens on page 0. The bottom navigation bar drives the pager: tapping the last
 * item moves to page 3, and only that item's icon becomes its filled variant. Back is pressed
 * afterwards to show that, from that page, it does not finish the activity.
 */
package com.melvotix.bbaodandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    @Test
    public void startsOnHomeWithBottomBarBoundToPager() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof Home);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof Taobao);
        assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof Malls);
        assertTrue(pager.getAdapter().instantiateItem(pager, 3) instanceof Me);
        assertEquals(0, pager.getCurrentItem());

        BottomNavigationViewEx bar = activity.findViewById(R.id.bottom_navigation);
        activity.findViewById(R.id.navigation_me).performClick();
        // waitUntil idles the main looper, so the page switch need not happen within the click
        // itself.
        waitUntil(() -> pager.getCurrentItem() == 3);
        Menu menu = bar.getMenu();
        assertEquals(R.mipmap.me_filled, iconOf(menu, R.id.navigation_me));
        assertEquals(R.mipmap.home, iconOf(menu, R.id.navigation_home));
        assertEquals(R.mipmap.taobao, iconOf(menu, R.id.navigation_taobao));
        assertEquals(R.mipmap.mall, iconOf(menu, R.id.navigation_mall));

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    private static int iconOf(Menu menu, int id) {
        // Robolectric's drawable shadow records the resource id each icon was created from, so
        // icons are compared by id, not by pixels.
        return shadowOf(menu.findItem(id).getIcon()).getCreatedFromResId();
    }

}
