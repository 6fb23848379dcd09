/*
 * Lets a screen close itself with a rightward fling or its header back button; both end in finish
 * plus a slide-out animation. A subclass calls initGestures to turn on swipe-back, and initHeader
 * once its layout holds the header views; until initGestures runs, every touch goes straight to
 * normal dispatch.
 */
package com.jalrevex.math.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalrevex.math.R;
import com.zyt.common.BaseActivity;

public class SwipableActivity extends BaseActivity {

    /**
     * Minimum rightward travel, in pixels, between the down and up points of a fling.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;

    private GestureDetector mGestureDetector;

    protected void initGestures() {
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                // Needs dx over 120 and over twice the vertical drift: dx 150 with dy 60 closes
                // (150 > 120), but dy 80 does not (150 < 160).
                if (dx > SWIPE_MIN_DISTANCE && dx > 2 * Math.abs(e2.getY() - e1.getY())) {
                    finishWithSlide();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector reports an event handled, normal dispatch is skipped for that event.
        return mGestureDetector != null && mGestureDetector.onTouchEvent(ev)
                || super.dispatchTouchEvent(ev);
    }

    protected void initHeader() {
        ((TextView) findView(R.id.header_title)).setText(getTitle());
        findView(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSlide();
            }
        });
    }

    private void finishWithSlide() {
        finish();
        // Comes after finish so the slide applies to this activity's exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
