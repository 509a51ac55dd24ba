/*
 * Moves a bottom bar down by as much as an AppBarLayout has moved up, so the two slide in step.
 * CoordinatorLayout calls layoutDependsOn to link the child to the app bar, then calls
 * onDependentViewChanged each time the app bar moves. The child must be a FrameLayout, since both
 * callbacks cast it.
 */
package com.renrera.browse.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BottomBarBehavior extends CoordinatorLayout.Behavior {
    /**
     * Holds -1 until the first change callback, which stores the app bar's resting top; later
     * offsets are measured from it.
     */
    private int initialTop = -1;

    public BottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependsOnAppBar(parent, (FrameLayout) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return translateWithAppBar(parent, (FrameLayout) child, dependency);
    }

    public boolean dependsOnAppBar(CoordinatorLayout parent, FrameLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    public boolean translateWithAppBar(CoordinatorLayout parent, FrameLayout child, View dependency) {
        if (initialTop == -1)
            initialTop = dependency.getTop();
        // Example: initialTop 0 and the app bar scrolled to top -56 gives translationY 56, so the
        // bar sinks 56 px as the app bar rises 56 px.
        final float translationY = -dependency.getTop() + initialTop;
        child.setTranslationY(translationY);
        return true;
    }
}
