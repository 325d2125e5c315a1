/*
 * A ViewPager that runs the normal touch interception and handling but swallows any exception
 * either one throws.
 */
package com.ralnevio.everydayessays.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ProxyViewPager extends ViewPager{
    public ProxyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean originValue = false;
        try {
            // If the superclass throws, the event is reported as not intercepted, so it passes on
            // to the children.
            originValue  =  super.onInterceptTouchEvent(ev);
        } catch (Exception e) {

        }
        return  originValue;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean originValue = false;
        try {
            // A throwing touch event is likewise reported as unconsumed.
            originValue  =  super.onTouchEvent(ev);
        } catch (Exception e) {

        }
        return  originValue;
    }
}
