/*
 * A ViewPager that turns to the next page on a timer and wraps from the last page back to the
 * first, until it leaves the window.
 */
package com.jalrevex.math.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

    private long mInterval;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With 3 pages, item 2 goes to (2 + 1) % 3 = 0.
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            // Reads mInterval on every turn, so a setInterval call takes effect from the next
            // post.
            postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    public void startAutoScroll(int delayTimeInMills) {
        // Drops any pending turn, so repeated starts keep a single chain.
        removeCallbacks(mScrollRunnable);
        postDelayed(mScrollRunnable, delayTimeInMills);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain so no turn is posted to a detached view.
        removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }
}
