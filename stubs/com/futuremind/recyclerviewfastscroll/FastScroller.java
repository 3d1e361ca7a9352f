// Stand-in for com.futuremind:recyclerviewfastscroll (no registry serves it here): only the members
// the app calls. A thin bar beside a RecyclerView: it draws a handle at the list's scroll position,
// dragging it scrolls the list, and scroll listeners hear the relative position.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws only a plain grey rounded handle from its own touch and scroll handling, unlike the
 * library's FastScroller, a LinearLayout that shows a handle view and a title bubble.
 */
public class FastScroller extends View {
    private final RecyclerViewScrollListener scrollListener = new RecyclerViewScrollListener(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private float position;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF9E9E9E);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void addScrollerListener(RecyclerViewScrollListener.ScrollerListener listener) {
        scrollListener.listeners.add(listener);
    }

    void setHandlePosition(float relativePos) {
        position = relativePos;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float handle = Math.min(getHeight(), 48 * getResources().getDisplayMetrics().density);
        float top = position * (getHeight() - handle);
        float w = getWidth() / 4f;
        canvas.drawRoundRect(w, top, getWidth() - w, top + handle, w, w, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0) return false;
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) return true;
        float rel = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        int count = recyclerView.getAdapter().getItemCount();
        if (count > 0) recyclerView.scrollToPosition(Math.min(count - 1, (int) (rel * count)));
        setHandlePosition(rel);
        return true;
    }
}
