/*
 * Two-tab screen: a ViewPager holds two MarkHistoryFragment pages, index 0 built with true and
 * index 1 with false, and a TabLayout is linked to it. onPageSelected tracks the visible index,
 * and the delete-all menu item calls clear on the Clearable at that index. clearables must
 * therefore stay in the same order as the pages.
 */
package com.renrera.browse.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.renrera.browse.R;
import com.renrera.browse.ui.fragment.MarkHistoryFragment;
import com.cn.baselib.ui.BaseActivity;
import com.cn.baselib.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkHistoryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private List<MarkHistoryFragment> fragments;
    private ViewPager viewPager;
    /**
     * Starts at 0, matching the first tab, which is selected in initialize.
     */
    private int currentPage;
    private String[] tabTitles = {"历史", "书签"};
    /**
     * Filled in page order from fragments, so an index here matches currentPage.
     */
    private List<Clearable> clearables = new ArrayList<>();

    @Override
    public int getThemeMode() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browse_activity_mark_history;
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            toolbar.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
        ViewCompat.setElevation(toolbar, 0f);
        setSupportActionBar(toolbar);
        enableHomeAsUp();
        TabLayout tabLayout = (TabLayout) findView(R.id.tabLayout_mark_history);
        viewPager = (ViewPager) findView(R.id.viewPager_mark_history);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]), 0, true);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]), 1, false);
        fragments = new ArrayList<>();
        fragments.add(MarkHistoryFragment.newInstance(true));
        fragments.add(MarkHistoryFragment.newInstance(false));
        // Once recreated, the pager shows the fragments restored under its own tags: use those.
        for (int i = 0; i < fragments.size(); i++) {
            // FragmentPagerAdapter tags each page with android:switcher, the pager id and the
            // position. After recreation, the manager has already restored those fragments and the
            // adapter does not call getItem for them. The list must point at the restored
            // instances, or clear would act on fragments that are not shown.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager_mark_history + ":" + i);
            if (restored != null) {
                fragments.set(i, (MarkHistoryFragment) restored);
            }
        }
        viewPager.setAdapter(new HistoryPagerAdapter(fragments, tabTitles, getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // Added after the restore loop, so each Clearable is the instance actually displayed.
        clearables.addAll(fragments);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the page listener and drops the fragment references held for clearing.
        viewPager.removeOnPageChangeListener(this);
        clearables.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browse_activity_mark, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_all) {
            // Clears only the page at currentPage and consumes the item. Other items go to the
            // superclass.
            Clearable clearable = clearables.get(currentPage);
            clearable.clear();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        this.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Adapter over a fixed list. getItem returns the prebuilt instances instead of creating new
     * ones, and getPageTitle feeds the tab labels.
     */
    private static class HistoryPagerAdapter extends FragmentPagerAdapter {

        private List<MarkHistoryFragment> fragments;
        private String[] tabTitles;

        HistoryPagerAdapter(List<MarkHistoryFragment> fragments, String[] tabTitles, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragments = fragments;
            this.tabTitles = tabTitles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Implemented by each page, so the activity can clear the visible page without knowing its
     * type.
     */
    public interface Clearable {
        void clear();
    }
}
