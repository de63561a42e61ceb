/*
 * Covers the offer lists and search against the server. A category tab's recycler shows only that
 * category's items and retries a failed page. The category list asks for more only near its end.
 * Tapping an offer, or new clipboard text, searches on page 1. A numiid query fills the results. A
 * result tap opens a rebate link or shows the server's message, and the malls grid opens the
 * tapped mall. The start helper hooks MainActivity.requestQueue before the activity resumes, so
 * first-page requests are recorded too; ids maps adapter data to num_iid lists.
 */
package com.melvotix.bbaodandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.melvotix.bbaodandroid.common.CommonWebViewActivity;
import com.melvotix.bbaodandroid.home.data.TejiaClient;
import com.melvotix.bbaodandroid.home.data.TejiaItem;
import com.melvotix.bbaodandroid.lib.BBAODListAdapter;
import com.melvotix.bbaodandroid.lib.BBAODRecyclerAdapter;
import com.melvotix.bbaodandroid.taobao.data.AitaobaoClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OffersAndSearchTest extends ServerTest {

    @Test
    public void categoryTabShowsOnlyThatCategorysOffers() {
        List<String> pages = new ArrayList<>();
        // REQUEST_FINISHED fires for answered and for failed requests, so a failed page and its
        // retry are both recorded.
        MainActivity activity = start("snacks", RequestQueue.RequestEvent.REQUEST_FINISHED, pages);
        TabLayout tabs = activity.findViewById(R.id.tejia_view_pager_indicator);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(6).performClick();
        ViewPager pager = activity.findViewById(R.id.tejia_view_pager);
        assertEquals("零食", tabs.getTabAt(pager.getCurrentItem()).getText());
        // For a page that is already shown, instantiateItem returns the existing fragment, so its
        // view can be searched.
        Home.TejiaRecyclerFragment page = (Home.TejiaRecyclerFragment) pager.getAdapter().instantiateItem(pager, 6);
        RecyclerView recycler = page.getView().findViewById(R.id.bbaod_recycler_view);
        waitUntil(() -> recycler.getChildCount() > 0);
        // Page 1 holds only this category's eight items, which shows the cid filter reaches the
        // list.
        assertEquals(Arrays.asList("60100028", "60100029", "60100030", "60100031", "60100032", "60100033", "60100034", "60100035"),
                ids(((BBAODRecyclerAdapter) recycler.getAdapter()).data));
        assertEquals("每日坚果混合果仁30包", ((TextView) recycler.getChildAt(0).findViewById(R.id.home_tejia_title)).getText());

        // a page that fails is asked for again on the next scroll
        waitUntil(() -> pages.contains("2"));
        whileOffline("cid=snacks", () -> recycler.scrollBy(0, 100));
        recycler.scrollBy(0, 100);
        waitUntil(() -> pages.size() == 4);
        // The order 1, 2, 3, 3 shows page 3 failed while offline and was asked for again on the
        // next scroll, rather than skipped in favour of 4.
        assertEquals(Arrays.asList("1", "2", "3", "3"), pages);
    }

    @Test
    public void categoryListAsksForItsNextPageOnlyNearItsEnd() {
        List<String> pages = new ArrayList<>();
        // REQUEST_QUEUED records a page the moment it is asked for, so any early request for page
        // 2 would show up before the scroll.
        MainActivity activity = start("else", RequestQueue.RequestEvent.REQUEST_QUEUED, pages);
        ViewPager pager = activity.findViewById(R.id.tejia_view_pager);
        // Position 9 is the else category; selecting it creates that fragment's view.
        pager.setCurrentItem(9);
        RecyclerView recycler = ((Fragment) pager.getAdapter().instantiateItem(pager, 9)).getView().findViewById(R.id.bbaod_recycler_view);
        waitUntil(() -> recycler.getChildCount() > 0);
        // Only page 1 has been asked for once rows show, so the list does not fetch ahead.
        assertEquals(Arrays.asList("1"), pages);
        recycler.scrollToPosition(19);
        // Reaching 22 items after the scroll to position 19 shows the next page was appended.
        waitUntil(() -> recycler.getAdapter().getItemCount() == 22);
        // subList limits the check to the first two requests, so pages asked for later do not fail
        // it.
        assertEquals(Arrays.asList("1", "2"), pages.subList(0, 2));
    }

    @Test
    public void tappingAnOfferSearchesItsTitleOnTheTaobaoTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home list is reached through TejiaClient's static preload fragment.
        ListView offers = TejiaClient.preloadTejiaListFragment.listView;
        waitUntil(() -> offers.getChildCount() > 1);
        offers.getChildAt(0).performClick();
        // The tap moves to page 1 and puts the offer's title in the search box, which starts the
        // search.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals("法式碎花连衣裙女夏季新款", ((EditText) activity.findViewById(R.id.inputSearchEditText)).getText().toString());
        BBAODListAdapter results = Taobao.instance.aitaobaoList.adapter;
        waitUntil(() -> results.data.size() == 1);
        assertEquals(Arrays.asList("60100001"), ids(results.data));
    }

    @Test
    public void numiidPreLoadShowsTheOneItem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BBAODListAdapter results = Taobao.instance.aitaobaoList.adapter;
        // A query with the numiid: prefix loads that one item without writing into the search box,
        // as the empty-box check shows.
        AitaobaoClient.preLoad("numiid:60200003", false);
        waitUntil(() -> ids(results.data).equals(Arrays.asList("60200003")));
        assertEquals("", ((EditText) activity.findViewById(R.id.inputSearchEditText)).getText().toString());
    }

    @Test
    public void newClipboardTextIsSearchedOnResumeOnlyOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Waiting for the search tab's view first means its list exists when the resume starts a
        // search.
        waitUntil(() -> Taobao.instance.getView() != null);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "坚果"));
        // Pausing and resuming sets off the clipboard check.
        controller.pause().resume();
        waitUntil(() -> activity.viewPager.getCurrentItem() == 1 && ids(Taobao.instance.aitaobaoList.adapter.data).contains("60100028"));
        assertEquals("坚果", ((EditText) activity.findViewById(R.id.inputSearchEditText)).getText().toString());

        activity.viewPager.setCurrentItem(0);
        // The same clip on a second resume must not search again, so after idling the pager is
        // still on page 0.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void tappingAResultOpensItsRebateLinkOrShowsTheServersMessage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.goToTaobao();
        EditText box = activity.findViewById(R.id.inputSearchEditText);
        ListView results = Taobao.instance.aitaobaoList.listView;
        box.setText("连衣裙");
        // onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> ids(Taobao.instance.aitaobaoList.adapter.data).equals(
                Arrays.asList("60100001", "60100002", "60100007", "60100041", "60200001")) && results.getChildCount() > 1);
        // Scrolling back to the top makes child 0 the first result.
        results.setSelection(0);
        waitUntil(() -> results.getFirstVisiblePosition() == 0);
        results.getChildAt(0).performClick();
        // The tap asks the server before anything starts, so the intent is polled with peek and
        // only then consumed.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String link = "http://www.coupon-portal.example/pages/buy.html?id=60100001&pid=mm_bbaod_01";
        assertEquals(CommonWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra("url"));
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.taobao_web_view)).getLastLoadedUrl());

        box.setText("针织开衫");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> ids(Taobao.instance.aitaobaoList.adapter.data).equals(Arrays.asList("60100003")) && results.getChildCount() > 1);
        results.getChildAt(0).performClick();
        // For this item, the server's message appears as a toast and no activity starts.
        waitUntil(() -> "该商品暂无返利".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mallsGridListsTheConfigsMallsAndOpensTheTappedOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_mall).performClick();
        GridView grid = activity.findViewById(R.id.malls_grid);
        // The adapter is null until the config's malls are bound, so both it and the three
        // laid-out children are awaited.
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        assertEquals(Arrays.asList("天猫超市", "京东", "唯品会"), Arrays.asList(grid.getAdapter().getItem(0),
                grid.getAdapter().getItem(1), grid.getAdapter().getItem(2)));
        // Clicking position 1 opens the second mall's page.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://www.coupon-portal.example/pages/mall_jd.html", intent.getStringExtra("url"));
    }

    /** Starts the app, recording the page of each request for cid when the event happens to it. */
    private static MainActivity start(String cid, int event, List<String> pages) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // The listener is added after create, when requestQueue is in use, and before start and
        // resume, so the first page requests are caught.
        MainActivity.requestQueue.addRequestEventListener((request, happened) -> {
            // Both the event and the cid must match, so other events and other categories are
            // ignored.
            if (happened == event && request.getUrl().contains("cid=" + cid)) {
                // The regex keeps only the digits after page=; for example, a URL containing
                // &page=3& gives "3". A URL without page= is kept whole, because replaceAll leaves
                // unmatched input unchanged.
                pages.add(request.getUrl().replaceAll(".*page=(\\d+).*", "$1"));
            }
        });
        // Runs the lifecycle steps that setup() would have run after create.
        return controller.start().postCreate(null).resume().visible().get();
    }

    private static List<String> ids(List items) {
        List<String> ids = new ArrayList<>();
        // Every element is cast to TejiaItem, so a list holding any other type throws
        // ClassCastException.
        for (Object item : items) ids.add(((TejiaItem) item).num_iid);
        return ids;
    }
}
