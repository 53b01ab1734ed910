/*
 * Once startAutoScroll is called, advances the pager one page every three seconds on the main
 * thread, wrapping from the last page back to the first. The task reposts itself after each run
 * and stops only when it is removed, on a restart or when the view is detached.
 */
package com.dalvitix.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {
    private static final long INTERVAL = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // A pager with no adapter or no pages skips the move but keeps reposting, so scrolling
            // begins once pages appear. With 3 pages, the order is 0, 1, 2, then back to 0.
            if (adapter != null && adapter.getCount() > 0) {
                int next = getCurrentItem() + 1;
                setCurrentItem(next < adapter.getCount() ? next : 0, true);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing the task first stops repeated calls from stacking timers that would scroll
        // faster.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the self-reposting task would keep running and keep the view referenced
        // after it leaves the window.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
