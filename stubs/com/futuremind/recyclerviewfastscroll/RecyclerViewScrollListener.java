// Stand-in for com.futuremind:recyclerviewfastscroll (no registry serves it here): only the members
// the app calls. Passes the list's relative scroll position to its scroller listeners.
package com.futuremind.recyclerviewfastscroll;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    public interface ScrollerListener {
        void onScroll(float relativePos);
    }

    final List<ScrollerListener> listeners = new ArrayList<>();
    private final FastScroller scroller;

    RecyclerViewScrollListener(FastScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
        float pos = range <= 0 ? 0 : rv.computeVerticalScrollOffset() / (float) range;
        scroller.setHandlePosition(pos);
        for (ScrollerListener l : listeners) l.onScroll(pos);
    }
}
