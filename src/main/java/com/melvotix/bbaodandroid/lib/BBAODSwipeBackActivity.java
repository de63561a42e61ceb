/*
 * A GestureDetector gets every touch the activity dispatches. Its listener compares the current
 * point with the point where the touch went down, on both scroll and fling, and calls finish()
 * once the swipe is far enough to the right and flat enough.
 */
package com.melvotix.bbaodandroid.lib;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Activity that finishes when swiped to the right. The swipe is watched in dispatchTouchEvent,
 * so the views below still get every touch.
 */
public class BBAODSwipeBackActivity extends BBAODBaseActivity {
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A swipe must cover 80dp to the right and be at least twice as wide as it is high.
        final float minDistance = 80 * getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // onScroll fires again and again while a finger is dragging. The activity can
                // therefore finish during the drag, as soon as the threshold is passed, without
                // waiting for release.
                return swipedRight(e1, e2);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return swipedRight(e1, e2);
            }

            private boolean swipedRight(MotionEvent e1, MotionEvent e2) {
                // e1 can be null when the detector did not see the down event. There is then no
                // start point to measure from.
                if (e1 == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Example at density 2: minDistance is 160px. With dx=200 and dy=90, 200>160 and
                // 200>180, so the activity finishes. With dy=110, 200 is not greater than 220, so
                // nothing happens.
                if (dx > minDistance && dx > Math.abs(dy) * 2) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so super still dispatches every event to the views.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
