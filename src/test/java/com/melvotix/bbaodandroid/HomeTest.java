/*
 * Drives the home list of MainActivity against the server. The first page fills the adapter with
 * 30 offers, and the first row renders its title and the price line. A page request that fails
 * while offline is sent again on a later scroll, bringing the data to 60. The list's adapter is
 * wrapped in a HeaderViewListAdapter, so the test unwraps it to reach the data.
 */
package com.melvotix.bbaodandroid;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.melvotix.bbaodandroid.home.data.TejiaItem;
import com.melvotix.bbaodandroid.lib.BBAODListAdapter;
import com.melvotix.bbaodandroid.lib.BBAODListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTest {

    @Test
    public void allListShowsFirstPageOfOffersAndPagesOnScroll() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BBAODListView list = activity.findViewById(R.id.bbaod_list_view);
        BBAODListAdapter adapter = (BBAODListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitUntil(() -> adapter.data.size() == 30);
        assertEquals("法式碎花连衣裙女夏季新款", ((TejiaItem) adapter.data.get(0)).title);
        TextView price = adapter.getView(0, null, list).findViewById(R.id.home_tejia_price);
        assertEquals("¥ 59.9  原价: ¥ 129.0", price.getText().toString());

        // a page that fails is asked for again on the next scroll, through the one request queue
        whileOffline("cid=all", () -> list.setSelection(25));
        // Scrolling back to 20 after the failed attempt at 25 must ask for the same page again: 30
        // rows plus one page of 30 gives 60.
        list.setSelection(20);
        waitUntil(() -> adapter.data.size() == 60);
        // Volley starts four NetworkDispatcher threads per queue by default, so a count of four
        // shows the retry did not build a second RequestQueue.
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }
}
