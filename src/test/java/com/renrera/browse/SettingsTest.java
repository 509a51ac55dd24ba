/*
 * Checks BrowseSettingsActivity, opened the way a user opens it: through the browser's settings
 * menu item and the intent that item starts. The PreferenceFragmentCompat is found under the tag
 * "browse_settings", and preferences are looked up by key. The cache size summary is filled in
 * after the screen appears, so summaryWhenLoaded waits with AppRule.await until it is non-null.
 * The browser launched in setUp stays alive so that tests can check that a setting changes its web
 * view.
 */
package com.renrera.browse;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.ListView;

import com.renrera.browse.ui.activity.BrowseActivity;
import com.renrera.browse.ui.activity.BrowseSettingsActivity;
import com.renrera.browse.util.WebViewUtils;
import com.renrera.browse.widget.BrowseWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private BrowseActivity browser;
    private BrowseSettingsActivity settings;
    private PreferenceFragmentCompat fragment;

    @Before
    public void setUp() throws Exception {
        browser = AppRule.launch().get();
    }

    private void openSettings() {
        AppRule.clickMenuItem(browser, R.id.action_settings);
        Intent intent = shadowOf(browser).getNextStartedActivity();
        settings = Robolectric.buildActivity(BrowseSettingsActivity.class, intent).setup().get();
        fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("browse_settings");
    }

    private CharSequence summaryWhenLoaded(final String key) throws Exception {
        AppRule.await(() -> fragment.findPreference(key).getSummary() != null);
        return fragment.findPreference(key).getSummary();
    }

    @Test
    public void settingsOpenFromTheMenuWithTitleAndUpArrow() {
        openSettings();
        assertEquals("设置", settings.getSupportActionBar().getTitle());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void chosenSearchEngineIsStoredShownAndUsed() {
        openSettings();
        Preference engine = fragment.findPreference("ec");
        // Before any choice is made, the default summary shows and row 0 of the dialog is checked.
        assertEquals("百度", engine.getSummary());
        engine.performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, choices.getCount());
        assertEquals(0, choices.getCheckedItemPosition());
        // Choosing row 2 stores its index as the string "2" under "ec" and updates the summary;
        // the browser's search then uses that engine, with the query after "q=".
        choices.performItemClick(null, 2, 2);
        assertEquals("必应", engine.getSummary());
        assertEquals("2", fragment.getPreferenceManager().getSharedPreferences().getString("ec", null));
        AppRule.webView(browser).search("q");
        assertEquals("http://cn.bing.com/search?q=q", shadowOf(AppRule.webView(browser)).getLastLoadedUrl());
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // 2048 bytes under the second of WebViewUtils.CACHE_DIRS is 2048 / 1024 = 2 KB, shown as
        // "2.00KB".
        File cached = new File(WebViewUtils.CACHE_DIRS[1], "Default/HTTP Cache/data_1");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        openSettings();
        assertEquals("缓存大小/2.00KB", summaryWhenLoaded("ed"));
        Preference cache = fragment.findPreference("ed");
        cache.performClick();
        // Clearing completes later, so the test waits for the summary to change; a second click
        // with nothing left shows a different toast.
        AppRule.await(() -> "没有缓存".contentEquals(cache.getSummary()));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        cache.performClick();
        AppRule.idle();
        assertEquals("没有缓存可供清理", ShadowToast.getTextOfLatestToast());

        // Reopening measures the cache again, which now gives the empty summary.
        openSettings();
        assertEquals("没有缓存", summaryWhenLoaded("ed"));
    }

    @Test
    public void adBlockingSwitchTurnsBlockingOffAndOn() throws Exception {
        // The blocking checks below need the host list loaded before they can give their expected
        // results.
        AppRule.awaitAdHosts();
        BrowseWebView webView = AppRule.webView(browser);
        openSettings();
        Preference blocking = fragment.findPreference("eb");
        // The first click turns blocking off, so shouldInterceptRequest returns null and the
        // WebView loads the request itself. The second click turns it on again, and a response is
        // returned for doubleclick.net.
        blocking.performClick();
        assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, AppRule.request("http://doubleclick.net/a")));
        blocking.performClick();
        assertNotNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, AppRule.request("http://doubleclick.net/a")));
    }
}
