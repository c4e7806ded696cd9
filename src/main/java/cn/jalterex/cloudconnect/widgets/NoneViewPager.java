/*
 * Container that never reacts to touch, so swipes never change pages.
 */
package cn.jalterex.cloudconnect.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not swipe: pages change only through setCurrentItem.
 */
public class NoneViewPager extends ViewPager {

    public NoneViewPager(Context context) {
        super(context);
    }

    public NoneViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Not intercepting lets touches reach the page's own views, and not consuming them in
     * onTouchEvent leaves them to the parent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
