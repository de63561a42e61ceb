/*
 * Lets MainActivity settle against the server and prints what a user would see. It waits for the
 * home preload data, forces a fresh layout pass and waits until none is pending. It then walks the
 * view tree depth-first and prints each visible non-empty text.
 */
package com.melvotix.bbaodandroid;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvotix.bbaodandroid.home.data.TejiaClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not part of the test suite): runs the stand-in server and the app
 * under Robolectric, lets MainActivity settle and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends ServerTest {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for the preload data puts the home offers in the printout.
        waitUntil(() -> TejiaClient.preloadData != null);
        View screen = activity.getWindow().getDecorView();
        // A new layout request, then waiting until none is pending, gives every view real bounds
        // for the visibility test in print.
        screen.requestLayout();
        waitUntil(() -> !screen.isLayoutRequested());
        System.out.println("---- on screen ----");
        print(screen);
    }

    private static void print(View view) {
        // A hidden view, or one with no area on screen, is skipped along with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Empty texts are left out, so the output holds only visible words.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
