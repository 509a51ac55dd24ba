/*
 * Builds a white bottom navigation bar of back, forward, home, stop and menu buttons from an
 * inflated layout. It forwards each button's click to one optional MenuClickListener. Callers
 * switch the back, forward and stop buttons on and off with the setters. The setters read button
 * fields that initViews fills in, so that method must run from every constructor before the bar is
 * used.
 */
package com.renrera.browse.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renrera.browse.R;
import com.renrera.browse.util.DrawableUtils;
import com.cn.baselib.utils.DensityUtils;

public class BrowseBottomBar extends FrameLayout {
    private AppCompatImageButton backButton;
    private AppCompatImageButton forwardButton;
    private AppCompatImageButton homeButton;
    private AppCompatImageButton stopButton;
    private AppCompatImageButton menuButton;
    private ColorStateList tintColors;
    /**
     * May stay null; each click handler checks it, so clicks before a listener is set do nothing.
     */
    private MenuClickListener menuClickListener;

    public void setMenuClickListener(@Nullable MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public BrowseBottomBar(Context context) {
        this(context, null);
    }

    public BrowseBottomBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrowseBottomBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors chain here, so the views are built exactly once whichever one is
        // used.
        initViews(context);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.browse_widget_browse_bottom_bar, this, true);
        setBackgroundColor(Color.WHITE);
        tintColors = getResources().getColorStateList(R.color.browse_color_tint_bottom_button);
        backButton = findViewById(R.id.imb_back_browse);
        forwardButton = findViewById(R.id.imb_forward_browse);
        homeButton = findViewById(R.id.imb_home_browse);
        stopButton = findViewById(R.id.imb_stop_browse);
        menuButton = findViewById(R.id.imb_menu_browse);
        // Only back, forward and stop get the tint list; home and menu keep their drawables' own
        // colours.
        setImageViewTint(backButton, forwardButton, stopButton);
        View shadowView = findViewById(R.id.bottom_bar_shadow_browse);
        // Before Lollipop, elevation draws no shadow, so the layout's shadow view stands in for
        // it; from Lollipop on it is hidden and the elevation below casts the shadow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            shadowView.setVisibility(VISIBLE);
        else
            shadowView.setVisibility(GONE);
        ViewCompat.setElevation(this, DensityUtils.dp2px(context, 16));
        bindClickListeners();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null)
                    menuClickListener.onBackClick();
            }
        });
        stopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null)
                    menuClickListener.onStopClick();
            }
        });
        forwardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null)
                    menuClickListener.onForwardClick();
            }
        });
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null)
                    menuClickListener.onHomeClick();
            }
        });
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button is passed as the anchor so the listener can place a popup
                // against it.
                if (menuClickListener != null)
                    menuClickListener.onMenuClick(menuButton);
            }
        });
    }

    private void setImageViewTint(AppCompatImageButton... views) {
        for (AppCompatImageButton button : views) {
            DrawableUtils.setTintList(button, tintColors);
        }
    }

    /**
     * Changes only the enabled state; the click listener stays bound, and Android does not deliver
     * clicks to a disabled view.
     */
    public void setBackEnable(boolean enabled) {
        this.backButton.setEnabled(enabled);
    }

    public void setForwardEnable(boolean enabled) {
        this.forwardButton.setEnabled(enabled);
    }

    public void setStopEnable(boolean enabled) {
        this.stopButton.setEnabled(enabled);
    }

    /**
     * Lets callers read the stop button's state back, for example to tell whether a load is in
     * progress after they last called setStopEnable.
     */
    public boolean getStopEnable() {
        return stopButton.isEnabled();
    }

    /**
     * Each method matches one button; onMenuClick also receives the view that was tapped.
     */
    public interface MenuClickListener {
        void onBackClick();

        void onForwardClick();

        void onHomeClick();

        void onStopClick();

        void onMenuClick(View anchorView);
    }
}
