/*
 * Stand-in for the old Android support library's RecyclerView (not served by any registry here).
 * SlidingUpPanelLayout 3.4.0 only tests "instanceof" against it to measure a support RecyclerView's scroll;
 * this app uses androidx's RecyclerView, so no instance of this type is ever made.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract, unlike the support library's class, which is concrete.
 */
public abstract class RecyclerView extends ViewGroup {
    public RecyclerView(Context context) {
        super(context);
    }

    public abstract Adapter getAdapter();

    public abstract LayoutManager getLayoutManager();

    public abstract int getChildLayoutPosition(View child);

    public abstract static class Adapter {
        public abstract int getItemCount();
    }

    public abstract static class LayoutManager {
        public abstract int getDecoratedTop(View child);

        public abstract int getDecoratedBottom(View child);

        public abstract int getDecoratedMeasuredHeight(View child);
    }
}
