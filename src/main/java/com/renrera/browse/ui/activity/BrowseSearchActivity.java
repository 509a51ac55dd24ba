/*
 * Search entry screen opened over the browser. launch passes the current URL, which is prefilled
 * and fully selected. Submitting through the keyboard's search or go action, or the refresh
 * button, hides the keyboard, broadcasts the trimmed text with BrowseActivity.sendSearchBroadcast
 * and finishes with a fade. Tapping the root view or pressing back closes the screen without
 * searching.
 */
package com.renrera.browse.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrera.browse.R;
import com.cn.baselib.ui.BaseActivity;
import com.cn.baselib.utils.KeyboardUtils;

public class BrowseSearchActivity extends BaseActivity implements View.OnClickListener {
    private View searchRoot;
    private EditText searchInput;
    private ImageView exitButton, refreshButton;

    public static void launch(Context context, String currentUrl) {
        Intent intent = new Intent(context, BrowseSearchActivity.class);
        intent.putExtra("current_url", currentUrl);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.browse_activity_search_browse;
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        searchRoot = findViewById(R.id.view_browse_search);
        searchRoot.setOnClickListener(this);
        searchInput = (EditText) findView(R.id.et_search_browse);
        exitButton = (ImageView) findView(R.id.imv_exit_browse);
        refreshButton = (ImageView) findView(R.id.imv_refresh_browse);
        exitButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        searchInput.setText(getIntent().getStringExtra("current_url"));
        // Selecting all the text means the first keystroke replaces the prefilled URL.
        searchInput.setSelection(0, searchInput.getText().length());
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isEnter = false;
                // Only the search and go actions submit and report the event as handled. Other
                // actions return false, so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                    isEnter = true;
                    submitSearch();
                }
                return isEnter;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == exitButton) {
            // The exit button only clears the input; leaving happens through the root view or
            // back.
            searchInput.setText("");
        } else if (v == refreshButton) {
            submitSearch();
        } else if (v == searchRoot) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtils.hideSoftInput(this);
        finish();
        // Uses the same fade pair as submitSearch, applied right after finish.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void submitSearch() {
        KeyboardUtils.hideSoftInput(this);
        BrowseActivity.sendSearchBroadcast(this, searchInput.getText().toString().trim());
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
