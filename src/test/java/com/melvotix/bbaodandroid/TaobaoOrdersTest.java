/*
 * Covers the order pages opened from the Me menu, and the crash handler. The rebate list shows one
 * nick's refund in grey; after switching nick, it shows the other's rows with their rebate prefix
 * and an instruction link. The tracking web page takes its title from the loaded URL, sends
 * favourites to a search and posts a record when stopped. An uncaught exception is reported to the
 * server and shown in a dialog. signIn opens the sheet through a menu and checks the User
 * singleton took the nick; serverLog reads the server's log file.
 */
package com.melvotix.bbaodandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melvotix.bbaodandroid.common.AppConfigClient;
import com.melvotix.bbaodandroid.common.User;
import com.melvotix.bbaodandroid.common.instruction.InstructionActivity;
import com.melvotix.bbaodandroid.home.data.TejiaItem;
import com.melvotix.bbaodandroid.lib.BBAODListView;
import com.melvotix.bbaodandroid.me.TaobaoOrderActivity;
import com.melvotix.bbaodandroid.me.TaobaoRebateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TaobaoOrdersTest extends ServerTest {

    @Test
    public void ordersListShowsRefundAndRebateDescAndOpensInstruction() {
        // bob's refund in grey, then alice's trade ids, rebate_desc prefix and info icon
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same menu view stays in place across sign-out and is used for both sign-ins.
        View menu = Me.instance.getView().findViewById(R.id.userTaobaoRebate);
        // Signed out, the menu opens the sign-in sheet; tapped again after sign-in, it opens the
        // rebate list.
        signIn("bbaod_bob", menu);
        menu.performClick();
        ActivityController<TaobaoRebateActivity> bob = Robolectric.buildActivity(TaobaoRebateActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Map<String, View> rows = new HashMap<>();
        // rows is refilled on each poll, so it holds only the rows laid out at that moment.
        waitUntil(() -> rows(rows).containsKey("181201987650002002") && rows.containsKey("181130987650002001"));
        Spanned price = (Spanned) ((TextView) rows.get("181201987650002002").findViewById(R.id.home_tejia_price)).getText();
        // The first ForegroundColorSpan in the price text marks the refunded part.
        ForegroundColorSpan grey = price.getSpans(0, price.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#979797"), grey.getForegroundColor());
        assertEquals("  已退款¥25.90", price.subSequence(price.getSpanStart(grey), price.getSpanEnd(grey)).toString());
        // The first list's activity is taken down before the second starts, because rows reads the
        // static TaobaoRebateActivity.taobaoRebateList.
        bob.pause().stop().destroy();

        Me.instance.getView().findViewById(R.id.logout).performClick();
        tapSheetItem();
        signIn("bbaod_alice", menu);
        menu.performClick();
        ActivityController<TaobaoRebateActivity> alice = Robolectric.buildActivity(TaobaoRebateActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The refund row's absence shows the new list holds only the second nick's orders.
        waitUntil(() -> rows(rows).containsKey("181203456780001001") && rows.containsKey("181205456780001002") && !rows.containsKey("181201987650002002"));
        assertTrue(((TextView) rows.get("181203456780001001").findViewById(R.id.home_tejia_price)).getText().toString().startsWith("预估返 ¥5.99"));
        // Tapping an order number opens an instruction page keyed by the order's state, here
        // orderPending.
        rows.get("181203456780001001").findViewById(R.id.taobaoOrderNumber).performClick();
        Intent intent = shadowOf(alice.get()).getNextStartedActivity();
        assertEquals("orderPending", intent.getStringExtra("key"));
        InstructionActivity instruction = Robolectric.buildActivity(InstructionActivity.class, intent).setup().get();
        waitUntil(() -> ((TextView) instruction.findViewById(R.id.title)).getText().toString().equals("返利待结算"));
        alice.pause().stop().destroy();
    }

    @Test
    public void orderTrackingFollowsPagesOpensFavouritesAndRecordsOnStop() throws Exception {
        // my_taobao loads, the title follows track_order, a favourite searches its numiid, stop records
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = Me.instance.getView().findViewById(R.id.userOrderTrack);
        signIn("bbaod_alice", menu);
        // The config is awaited before the menu tap, so the tracking page starts with it loaded.
        waitUntil(() -> AppConfigClient.getInstance().loaded);
        menu.performClick();
        ActivityController<TaobaoOrderActivity> c = Robolectric.buildActivity(TaobaoOrderActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        WebView webView = c.get().findViewById(R.id.taobao_web_view);
        assertEquals("http://www.coupon-portal.example/pages/my_taobao.html", shadowOf(webView).getLastLoadedUrl());
        TextView title = (TextView) ((ViewGroup) c.get().findViewById(R.id.title_bar)).getChildAt(1);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client's onPageFinished is called directly to act as a page load; an order URL puts
        // the order id, title and rebate into the title bar.
        client.onPageFinished(webView, "http://www.coupon-portal.example/pages/order.html?trade_id=181203456780001001");
        waitUntil(() -> title.getText().toString().equals("订单181203456780001001 法式碎花连衣裙女夏季新款 返¥5.99"));
        // Loading the list page again brings back the plain title.
        client.onPageFinished(webView, "http://www.coupon-portal.example/pages/my_taobao.html");
        waitUntil(() -> title.getText().toString().equals("订单跟踪"));

        // A favourites URL is intercepted (true): the page closes, the pager moves to page 1 and
        // the search lists only that item.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.coupon-portal.example/pages/favorite.html?id=60200003"));
        assertTrue(c.get().isFinishing());
        assertEquals(1, main.viewPager.getCurrentItem());
        waitUntil(() -> Taobao.instance.aitaobaoList.adapter.data.size() == 1 && ((TejiaItem) Taobao.instance.aitaobaoList.adapter.data.get(0)).num_iid.equals("60200003"));

        // The log size before stopping is the offset, so only entries written after it are
        // searched.
        long logged = Files.size(Paths.get("target/bbaod-server.log"));
        c.pause().stop();
        waitUntil(() -> serverLog(logged).contains("POST http://www.coupon-portal.example/process/mobile_service/record_order.process.php"));
    }

    @Test
    public void uncaughtExceptionPostsReportAndShowsFatalDialog() throws Exception {
        // the handler sleeps 60 s, so it runs on a daemon thread; never click the dialog (System.exit); end its thread
        Robolectric.buildActivity(MainActivity.class).setup();
        // A random token makes this run's report unique, because the log is read from the start.
        String token = "crash-" + UUID.randomUUID();
        // The default handler is called directly on a fresh thread, rather than an exception being
        // thrown.
        Thread crashing = new Thread(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException(token)));
        crashing.setDaemon(true);
        crashing.start();
        // The expected report line carries the token twice: once after the android: prefix and
        // once as the exception's message.
        waitUntil(() -> serverLog(0).contains("android: " + token + " java.lang.IllegalStateException: " + token));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发生致命错误:", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(token, ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        // A one-element array lets the listener hand back the thread that ran the dismiss.
        Thread[] dialogThread = new Thread[1];
        dialog.setOnDismissListener(d -> {
            dialogThread[0] = Thread.currentThread();
            // Quitting that thread's looper lets the thread run to its end, so the join below can
            // return.
            Looper.myLooper().quit();
        });
        dialog.dismiss();
        waitUntil(() -> dialogThread[0] != null);
        // The 10 s cap keeps the test from hanging if the thread never ends.
        dialogThread[0].join(10000);
    }

    private static void signIn(String nick, View menu) {
        System.setProperty("taobao.login.nick", nick);
        menu.performClick();
        tapSheetItem();
        // The nick is checked at once, without waiting, so the sheet tap sets User's nick
        // synchronously.
        assertEquals(nick, User.getInstance().getTaobaoNick());
    }

    private static void tapSheetItem() {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0).performClick();
    }

    private static Map<String, View> rows(Map<String, View> rows) {
        BBAODListView list = TaobaoRebateActivity.taobaoRebateList.listView;
        rows.clear();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.taobaoOrderNumber);
            // Children without a taobaoOrderNumber view are skipped.
            if (number != null) rows.put(number.getText().toString(), list.getChildAt(i));
        }
        return rows;
    }

    private static String serverLog(long from) {
        try {
            byte[] all = Files.readAllBytes(Paths.get("target/bbaod-server.log"));
            // Decodes only the bytes after the offset, so passing 0 reads the whole log.
            return new String(all, (int) from, all.length - (int) from, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
