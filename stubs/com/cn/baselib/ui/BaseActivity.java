/*
 * Stand-in for the base library com.cn.baselib, which no registry serves: only the members that
 * this app calls.
 */
package com.cn.baselib.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

/**
 * Sets the layout of getLayoutId(), then calls initialize. Theme mode 2 draws under a translucent
 * status bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getThemeMode() == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(getLayoutId());
        initialize(savedInstanceState);
    }

    public abstract int getLayoutId();

    public abstract void initialize(Bundle savedInstanceState);

    public int getThemeMode() {
        return 0;
    }

    public View findView(int id) {
        return findViewById(id);
    }

    public void enableHomeAsUp() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
