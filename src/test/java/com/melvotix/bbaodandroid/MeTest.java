/*
 * Exercises the Me page against the server: sign-in through the bottom sheet, the figures and menu
 * texts shown afterwards, the red packet action, the withdraw form, and the privacy and tutorial
 * links. Each test first runs openMe, which moves to page 3, waits for the app config, then takes
 * Me.instance's view for the helpers to read. Sign-in works by putting a nick in the
 * taobao.login.nick system property before tapping the sheet's first item, and ServerTest clears
 * that property after every test.
 */
package com.melvotix.bbaodandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.melvotix.bbaodandroid.common.AppConfigClient;
import com.melvotix.bbaodandroid.common.CommonWebViewActivity;
import com.melvotix.bbaodandroid.common.instruction.InstructionActivity;
import com.melvotix.bbaodandroid.me.RedPacketActivity;
import com.melvotix.bbaodandroid.me.WithDrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MeTest extends ServerTest {
    /**
     * Set by openMe; a test that skips it would meet null in every helper that reads these.
     */
    private MainActivity activity;
    private View me;

    @Test
    public void signedOutInfoBlockSignsInAndShowsServerFigures() {
        openMe();
        assertEquals("你好，请登录", text(me, R.id.taobaoNick));
        me.findViewById(R.id.myInfoBlock).performClick();
        // Signed out, the info block opens a dialog sheet rather than an activity; signIn taps
        // that sheet's first item.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        signIn("bbaod_alice");
        assertFalse(sheet.isShowing());
        assertEquals("累计返利: 128.50", text(me, R.id.userTotalRebate));
        assertEquals("1.20", text(me, R.id.userInterest));
        assertEquals("12", text(me, R.id.userRank));
        // The menu rows share one layout, so each value is read through the row's own menuInfo or
        // menuTitle id.
        assertEquals("98.50", text(me.findViewById(R.id.userTaobaoRebate), R.id.menuInfo));
        assertEquals("3", text(me.findViewById(R.id.invitees), R.id.menuInfo));
        assertEquals("新手教程：三步拿返利", text(me.findViewById(R.id.userTutorial), R.id.menuTitle));
    }

    @Test
    public void redPacketActionFollowsUserFlagAcrossSignOut() {
        openMe();
        me.findViewById(R.id.myInfoBlock).performClick();
        signIn("bbaod_alice");
        // After the first nick signs in, exactly one view in the title bar carries the red packet
        // text.
        ArrayList<View> actions = redPacketActions();
        assertEquals(1, actions.size());
        actions.get(0).performClick();
        // Robolectric only records the started intent, so the page is built from it by hand to see
        // what it loads.
        RedPacketActivity page = Robolectric.buildActivity(RedPacketActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("http://www.coupon-portal.example/pages/red_packet.html", loadedUrl(page.findViewById(R.id.taobao_web_view)));

        me.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation in a sheet, and its first item confirms.
        firstSheetItem().performClick();
        assertEquals("你好，请登录", text(me, R.id.taobaoNick));
        // Signing out resets the balance to 0.00 as well as the greeting.
        assertEquals("0.00", text(me, R.id.userOverage));
        assertEquals(0, redPacketActions().size());

        me.findViewById(R.id.myInfoBlock).performClick();
        signIn("bbaod_bob");
        assertEquals("356", text(me, R.id.userRank));
        // The second nick signs in, shown by its rank, yet still gets no red packet action, so the
        // action depends on the user's data, not only on being signed in.
        assertEquals(0, redPacketActions().size());
    }

    @Test
    public void withdrawRefusesEmptyAmountThenShowsAnswerAndReducedOverage() throws Exception {
        openMe();
        me.findViewById(R.id.myInfoBlock).performClick();
        signIn("bbaod_alice");
        // The balance is kept as a BigDecimal so the expected result is exact: for example, 10.00
        // minus 1.50 gives 8.50, with the scale of 2 kept by toPlainString.
        BigDecimal before = new BigDecimal(text(me, R.id.userOverage));
        me.findViewById(R.id.userDetailInfo).performClick();
        WithDrawActivity form = Robolectric.buildActivity(WithDrawActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.alipay)).setText("alice@example.com");
        ((EditText) form.findViewById(R.id.name)).setText("Alice");
        // The log is counted before the empty attempt, so the final count shows that attempt sent
        // nothing.
        long requests = withdrawRequests();
        // With the amount still empty, the form refuses with a toast and stays open.
        form.findViewById(R.id.confirm).performClick();
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.money)).setText("1.50");
        form.findViewById(R.id.confirm).performClick();
        waitUntil(form::isFinishing);
        assertEquals("提现申请已提交，预计1-3个工作日到账", ShadowToast.getTextOfLatestToast());
        // Exactly one more withdraw line in the log: only the filled-in attempt reached the
        // server.
        assertEquals(requests + 1, withdrawRequests());
        String after = before.subtract(new BigDecimal("1.50")).toPlainString();
        // The Me page changes its balance after the form closes, so that change is waited for as
        // well.
        waitUntil(() -> text(me, R.id.userOverage).equals(after));
    }

    @Test
    public void privacyLabelOpensPrivacyInstruction() {
        openMe();
        TextView label = me.findViewById(R.id.privacyPolicies);
        assertEquals("《隐私政策》", label.getText().toString());
        label.performClick();
        InstructionActivity page = Robolectric.buildActivity(InstructionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View root = page.findViewById(android.R.id.content);
        // The instruction text fills in after its answer arrives, so the title is polled.
        waitUntil(() -> text(root, R.id.title).equals("隐私政策"));
        assertTrue(text(root, R.id.content).startsWith("我们只收集提供返利服务所必需的信息"));
    }

    @Test
    public void tutorialMenuAsksSignInThenOpensTutorialPage() {
        openMe();
        me.findViewById(R.id.userTutorial).performClick();
        // Signed out, the tutorial menu shows the sign-in sheet and starts no activity.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // signIn taps the sheet that is already showing from this tap.
        signIn("bbaod_alice");
        me.findViewById(R.id.userTutorial).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        assertEquals("http://www.coupon-portal.example/pages/tutorial.html", loadedUrl(page.findViewById(R.id.taobao_web_view)));
    }

    private void openMe() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_me).performClick();
        // Both the page switch and the loaded config must hold before Me.instance's view is taken,
        // so later lookups meet a settled page.
        waitUntil(() -> activity.viewPager.getCurrentItem() == 3 && AppConfigClient.getInstance().loaded);
        me = Me.instance.getView();
    }

    private void signIn(String nick) {
        // The nick shown after sign-in is the one put in this property; it stays set until the
        // test ends.
        System.setProperty("taobao.login.nick", nick);
        firstSheetItem().performClick();
        // Sign-in counts as done only when the greeting shows the nick, which needs the server's
        // answer on the main looper.
        waitUntil(() -> text(me, R.id.taobaoNick).equals("你好，" + nick));
    }

    private static View firstSheetItem() {
        // A sheet's items are children of lLayout_content; index 0 serves as both the sign-in
        // entry and the logout confirmation.
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(0);
    }

    private ArrayList<View> redPacketActions() {
        ArrayList<View> views = new ArrayList<>();
        // The search is limited to the title bar, so the same text elsewhere on the page is not
        // counted.
        me.findViewById(R.id.title_bar).findViewsWithText(views, "领红包", View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    private static long withdrawRequests() throws Exception {
        // Counts the log lines naming the withdraw endpoint, one per withdraw request the server
        // received.
        return Files.readAllLines(Paths.get("target/bbaod-server.log")).stream()
                .filter(line -> line.contains("withdraw.process.php")).count();
    }

    private static String loadedUrl(View webView) {
        // The WebView shadow records the last URL passed to loadUrl; no page is actually fetched.
        return shadowOf((WebView) webView).getLastLoadedUrl();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
