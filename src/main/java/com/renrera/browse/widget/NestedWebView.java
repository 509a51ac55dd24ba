/*
 * Makes a WebView act as a nested-scrolling child, so a parent such as a CoordinatorLayout can
 * consume vertical drags before and after the page scrolls. onTouchEvent works on a copy of each
 * event: it offers the finger's movement to the parent and measures how far the view moved in the
 * window. It then shifts the copy so the WebView sees steady coordinates. A
 * NestedScrollingChildHelper holds the nested-scroll state, and every NestedScrollingChild method
 * passes straight to it.
 */
package com.renrera.browse.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedWebView extends WebView implements NestedScrollingChild {
    /**
     * Y of the previous event in the shifted coordinates used for the current gesture.
     */
    private int lastMotionY;
    /**
     * Filled by the helper with how far this view moved in its window during a dispatch.
     */
    private final int[] windowOffset = new int[2];
    /**
     * Total window movement since ACTION_DOWN; each event copy is shifted by it so the WebView
     * does not read the view's own movement as finger motion.
     */
    private int scrollOffset;
    private final int[] consumedDelta = new int[2];
    private NestedScrollingChildHelper nestedHelper;


    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        nestedHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Works on a copy so the shifts never reach the caller's event; the copy is recycled
        // before returning.
        MotionEvent motionEvent = MotionEvent.obtain(event);
        final int action = MotionEventCompat.getActionMasked(motionEvent);
        if (action == MotionEvent.ACTION_DOWN)
            scrollOffset = 0;
        final int curMotionY = (int) motionEvent.getY();
        motionEvent.offsetLocation(0, scrollOffset);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. Example: last 500, now 480 gives dy 20.
                int dy = lastMotionY - curMotionY;
                lastMotionY = curMotionY;
                // The parent may take part of dy first, for example to collapse an app bar. Its
                // share is subtracted, and any movement of the view in the window shifts the event
                // and lastMotionY so the next dy is measured from the same base.
                if (dispatchNestedPreScroll(0, dy, consumedDelta, windowOffset)) {
                    dy -= consumedDelta[1];
                    int yDiff = windowOffset[1];
                    lastMotionY = curMotionY - yDiff;
                    motionEvent.offsetLocation(0, -yDiff);
                    scrollOffset += yDiff;
                }

                result = super.onTouchEvent(motionEvent);
                // After the WebView has scrolled, the remaining dy is offered to the parent again,
                // and any new window movement is folded into the offsets the same way.
                if (dispatchNestedScroll(0, windowOffset[1], 0, dy, windowOffset)) {
                    int yDiff = windowOffset[1];
                    motionEvent.offsetLocation(0, yDiff);
                    scrollOffset += yDiff;
                    lastMotionY -= yDiff;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                result = super.onTouchEvent(motionEvent);
                lastMotionY = curMotionY;
                // Starting on DOWN lets parents accept the vertical gesture before the first MOVE
                // arrives.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                result = super.onTouchEvent(motionEvent);
                // Ends the nested gesture on both UP and CANCEL so the parent is not left waiting
                // for more scroll.
                stopNestedScroll();
                break;
            default:
                result = super.onTouchEvent(motionEvent);
                break;
        }
        motionEvent.recycle();
        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // State lives in the helper, which the constructor creates before this first call.
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
