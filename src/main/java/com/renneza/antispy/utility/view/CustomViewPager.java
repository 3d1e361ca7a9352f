/*
 * Wraps ViewPager so that user swiping can be turned off through pagingEnabled, without affecting
 * the pages themselves.
 */
package com.renneza.antispy.utility.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While paging is disabled, touches are never intercepted, so child views still receive
        // them.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            try {
                // An IllegalArgumentException thrown by the base handler is caught, and the event
                // is reported as consumed instead of crashing.
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                return true;
            }
        }
        // With paging disabled, the event is left unhandled, so a drag does not move the pager.
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
