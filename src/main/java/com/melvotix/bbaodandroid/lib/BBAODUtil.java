/*
 * Small shared view helpers, chiefly converting dp to whole pixels for the current display.
 */
package com.melvotix.bbaodandroid.lib;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class BBAODUtil {

    public static int getBottomHeight() {

        return 60;
    }

    public static int transferDpToPixel(View view, int dp) {

        Resources r = view.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        // Rounds half up: 145 dp at density 1.5 is 217.5, giving 218.
        return (int)(px + 0.5f);
    }
}
