/*
 * Exercises the find-in-page bar and the long-press context menu of BrowseActivity's web view.
 * AppRule.recordEngine returns a list of strings such as "findAllAsync[cat]", one for each call
 * the engine receives. Find results are fed back by calling the web view's own FindListener, read
 * from the field mFindListener by reflection. A long press is simulated in three steps: setting a
 * hit test result, sending a down event at the touch point and invoking the long-click listener
 * directly.
 */
package com.renrera.browse;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.renrera.browse.ui.activity.BrowseActivity;
import com.renrera.browse.widget.BrowseWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Find in page, and the long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {
    private BrowseActivity activity;
    private BrowseWebView webView;
    /**
     * Checked only with contains, so neither the order nor the number of calls is asserted.
     */
    private List<String> providerCalls;

    @Before
    public void setUp() throws Exception {
        activity = AppRule.launch().get();
        webView = AppRule.webView(activity);
        // Robolectric's WebView engine does nothing: record what the page is asked to find.
        providerCalls = AppRule.recordEngine(webView);
    }

    private String matches() {
        return ((TextView) activity.findViewById(R.id.tv_matches_finder)).getText().toString();
    }

    @Test
    public void findInPageFromMenuToClose() {
        AppRule.clickMenuItem(activity, R.id.action_page_finder);
        View finder = activity.findViewById(R.id.finder_bar);
        TextView keywords = (TextView) activity.findViewById(R.id.et_keywords_finder);
        assertEquals(View.VISIBLE, finder.getVisibility());
        // Opening the bar switches the window to adjust-resize so the keyboard shrinks the layout;
        // closing it sets adjust-nothing again.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, activity.getWindow().getAttributes().softInputMode);
        // The last loaded URL carries paddingBottom="100px" while the bar is open and "0px" after
        // it closes.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("paddingBottom=\"100px\""));
        // Focus and the keyboard arrive only after a delay, so the main looper is advanced 60 ms
        // before they are checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertTrue(keywords.hasFocus());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // The leading and trailing spaces are dropped, so the engine is asked to find "cat".
        keywords.setText(" cat ");
        assertTrue(providerCalls.contains("findAllAsync[cat]"));
        WebView.FindListener results = ReflectionHelpers.getField(webView, "mFindListener");
        // The first argument is a zero-based match index, so index 1 of 3 shows "2/3"; with no
        // matches the counter shows "0/0", not "1/0".
        results.onFindResultReceived(1, 3, true);
        assertEquals("2/3", matches());
        results.onFindResultReceived(0, 0, true);
        assertEquals("0/0", matches());
        activity.findViewById(R.id.btn_next_finder).performClick();
        activity.findViewById(R.id.btn_previous_finder).performClick();
        // Next calls findNext(true) and previous calls findNext(false).
        assertTrue(providerCalls.containsAll(Arrays.asList("findNext[true]", "findNext[false]")));

        activity.findViewById(R.id.btn_close_finder).performClick();
        assertEquals(View.GONE, finder.getVisibility());
        assertTrue(providerCalls.contains("clearMatches"));
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING, activity.getWindow().getAttributes().softInputMode);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("paddingBottom=\"0px\""));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    /**
     * The down event at (40, 90) gives the view its touch point, and the listener must report the
     * press as consumed. The latest popup is returned, or null if none was shown.
     */
    private ListPopupWindow longPress(int type, String extra) {
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 90, 0));
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
    }

    private String clip() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void longPressMenuShowsAtTheTouchAndEachItemActs() {
        ListPopupWindow popup = longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://a.com/x");
        assertTrue(popup.isShowing());
        assertEquals(40, popup.getHorizontalOffset());
        // The horizontal offset is the touch x. The vertical offset is the touch y minus the
        // view's height, for example -410 for a view 500 px tall.
        assertEquals(90 - webView.getHeight(), popup.getVerticalOffset());
        assertEquals("复制链接地址", popup.getListView().getAdapter().getItem(0));
        assertEquals(4, popup.getListView().getAdapter().getCount());
        // Item 0 copies the link and dismisses the popup; item 1 loads the link, item 2 copies the
        // image's URL and item 3 opens the find bar.
        popup.performItemClick(0);
        assertFalse(popup.isShowing());
        assertEquals("http://a.com/x", clip());

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://a.com/y").performItemClick(1);
        assertEquals("http://a.com/y", shadowOf(webView).getLastLoadedUrl());
        longPress(WebView.HitTestResult.IMAGE_TYPE, "http://a.com/i.png").performItemClick(2);
        assertEquals("http://a.com/i.png", clip());
        longPress(WebView.HitTestResult.IMAGE_TYPE, "http://a.com/i.png").performItemClick(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.finder_bar).getVisibility());
    }

    @Test
    public void longPressOnEditFieldsAndUnknownHitsShowsNoMenu() {
        // For an edit field the listener still consumes the press but shows no popup, whereas for
        // an unknown hit it returns false.
        assertNull(longPress(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        assertFalse(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow());
    }
}
