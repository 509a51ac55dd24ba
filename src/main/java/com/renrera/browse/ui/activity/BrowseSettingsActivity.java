/*
 * Settings screen that shows BrowseSettingsFragment below a toolbar with an up button and a title.
 */
package com.renrera.browse.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.renrera.browse.R;
import com.renrera.browse.ui.fragment.BrowseSettingsFragment;
import com.cn.baselib.ui.BaseActivity;
import com.cn.baselib.utils.StatusBarUtils;

public class BrowseSettingsActivity extends BaseActivity {

    @Override
    public int getThemeMode() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browse_activity_settings;
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        // From KitKat on, the toolbar's top is padded by the status bar height, so its items sit
        // below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        setTitle("设置");
        // replace rather than add, so a fragment already in the container, such as one restored
        // after recreation, is swapped out instead of stacked.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view, new BrowseSettingsFragment(), "browse_settings").commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
