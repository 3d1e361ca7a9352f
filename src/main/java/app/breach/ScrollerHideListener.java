/*
 * Keeps a fast scroller visible while a list scrolls. Each scroll event shows it and restarts a
 * one-second timer whose runnable fades it out over 500 ms.
 */
package app.breach;

import android.os.Handler;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.futuremind.recyclerviewfastscroll.RecyclerViewScrollListener;

import app.util.CommonUtils;

/**
 * Shows the fast scroller while scrolling and fades it out one second after the last scroll.
 */
public class ScrollerHideListener implements RecyclerViewScrollListener.ScrollerListener {
    public final FastScroller scroller;
    public final Handler handler;
    public final Runnable hideRunnable;

    public ScrollerHideListener(FastScroller view) {
        this.scroller = view;
        this.handler = new Handler();
        this.hideRunnable = new Runnable() {
            @Override
            public void run() {
                CommonUtils.fadeOut(ScrollerHideListener.this.scroller, 500, true);
            }
        };
    }

    @Override
    public void onScroll(float scrollProgress) {
        CommonUtils.fadeIn(scroller, 0);

        // Clearing every pending message first means only the hide from the latest scroll runs,
        // one second after scrolling stops.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(hideRunnable, 1000);
    }
}
