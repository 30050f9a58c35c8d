/*
 * A pager that treats vertical drags as paging gestures by swapping the touch axes before its
 * parent class sees them. It pages only after setCanScroll(true).
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalViewPager extends LoopViewPager {

    private boolean canScroll = false;
    private float lastX;
    private float lastY;

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    /**
     * Mutates and returns the same event. Y is scaled onto the width and X onto the height times
     * 0.3, so on 1080 by 1920 the point (540, 960) becomes (540, 288).
     */
    private MotionEvent convertEvent(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        event.setLocation((event.getY() / height) * width, (event.getX() / width) * height * 0.3f);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While scrolling is off, a move more than 50 px from the down point on either axis is
        // intercepted, so children stop receiving that gesture, and this class's onTouchEvent then
        // declines it.
        if (!canScroll) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float distanceY = lastY - event.getY();
                    float distanceX = lastX - event.getX();
                    if (Math.abs(distanceY) > 50 || Math.abs(distanceX) > 50) {
                        return true;
                    }
                    break;
            }
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        boolean intercepted = super.onInterceptTouchEvent(convertEvent(event));
        // The event is put back to its original coordinates for the children.
        event.setLocation(x, y);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll) {
            return false;
        }
        // The parent class receives touch events only with swapped axes.
        return super.onTouchEvent(convertEvent(event));
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

}
