/*
 * Robolectric tests of the browse screen that work through the launched activity as a user would.
 * Each test starts the app fresh, then fires by hand the WebView callbacks the engine would send:
 * page start and finish, progress, title, SSL error, download and request interception. It then
 * checks the bars, the loaded URLs, dialogs, toasts, started intents and stored settings.
 * activity, webView and client are set again before every test, so no state carries over between
 * tests apart from stored preferences.
 */
package com.renrera.browse;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.baselib.utils.SpUtils;
import com.renrera.browse.ui.activity.BrowseActivity;
import com.renrera.browse.ui.activity.BrowseSearchActivity;
import com.renrera.browse.util.AdFilter;
import com.renrera.browse.widget.BrowseWebView;
import com.renrera.cmcc.umclib.JumpUmcActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseScreenTest {
    /**
     * The page the launched activity opens first; launch reports it loaded, and several tests go
     * back to it.
     */
    private static final String HOME = "file:///android_asset/home.html";
    private BrowseActivity activity;
    private BrowseWebView webView;
    /**
     * The client the activity installed on its WebView; tests call its callbacks directly.
     */
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        activity = AppRule.launch().get();
        webView = AppRule.webView(activity);
        // Taken from the shadow, so it is exactly the client the activity set, not a copy.
        client = shadowOf(webView).getWebViewClient();
    }

    private BrowseSearchActivity openSearch() {
        activity.findViewById(R.id.tv_title_browse).performClick();
        // Robolectric records a started activity but doesn't launch it, so the recorded intent is
        // built into a search screen here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(BrowseSearchActivity.class, intent).setup().get();
    }

    @Test
    public void titleOpensSearchAndSubmittedTextOpensOrSearches() {
        // The search field opens filled with the current page URL, with all of it selected.
        BrowseSearchActivity search = openSearch();
        EditText input = (EditText) search.findViewById(R.id.et_search_browse);
        assertEquals(HOME, input.getText().toString());
        assertEquals(0, input.getSelectionStart());
        assertEquals(HOME.length(), input.getSelectionEnd());
        // The exit icon clears the field rather than closing the screen.
        search.findViewById(R.id.imv_exit_browse).performClick();
        assertEquals("", input.getText().toString());
        input.setText("  example.com/a  ");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The URL only reaches the main screen's WebView after the main looper runs, so it is
        // idled before the check.
        AppRule.idle();
        assertTrue(search.isFinishing());
        assertEquals("http://example.com/a", shadowOf(webView).getLastLoadedUrl());

        search = openSearch();
        ((EditText) search.findViewById(R.id.et_search_browse)).setText("cats");
        // The refresh icon on the search screen also submits; a bare word goes to the default
        // engine.
        search.findViewById(R.id.imv_refresh_browse).performClick();
        AppRule.idle();
        assertEquals("https://www.baidu.com/s?wd=cats", shadowOf(webView).getLastLoadedUrl());

        search = openSearch();
        // Tapping view_browse_search closes the search screen.
        search.findViewById(R.id.view_browse_search).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void urlsOpenAndWordsSearchWithTheChosenEngine() {
        String[][] cases = {
                {"https://a.org/x?y=1", "https://a.org/x?y=1"},
                {"www.a.org:8080/p", "http://www.a.org:8080/p"},
                {"a b.com", "https://www.baidu.com/s?wd=a%20b.com"},
                {"1+1=2 & #", "https://www.baidu.com/s?wd=1%2B1%3D2%20%26%20%23"},
                {"", "https://www.baidu.com/s?wd="}};
        for (String[] c : cases) {
            webView.search(c[0]);
            assertEquals(c[1], shadowOf(webView).getLastLoadedUrl());
        }
        // Index i in this array is the engine chosen by storing i as text under key "ec" in the
        // "e" store.
        String[] engines = {"https://www.baidu.com/s?wd=q", "https://m.sogou.com/web/searchList.jsp?s_from=pcsearch&keyword=q",
                "http://cn.bing.com/search?q=q", "https://www.google.com.hk/search?hl=zh-CN&source=hp&q=q"};
        for (int i = 0; i < engines.length; i++) {
            // The choice is read at every search, so changing it between calls takes effect at
            // once.
            SpUtils.getInstance("e").putString("ec", String.valueOf(i));
            webView.search("q");
            assertEquals(engines[i], shadowOf(webView).getLastLoadedUrl());
        }
        // fixUrl passes null through unchanged.
        assertNull(BrowseActivity.fixUrl(null));
    }

    @Test
    public void homePageSearchBoxSearchesThroughJsBridge() throws Exception {
        // The home page's script reaches the app through the object registered under
        // "JsInterface"; the test calls its search method by reflection, as the page would.
        Object bridge = shadowOf(webView).getJavascriptInterface("JsInterface");
        Method search = bridge.getClass().getMethod("search", String.class);
        // Lets the reflective call through even when the bridge's class isn't public.
        search.setAccessible(true);
        search.invoke(bridge, "news");
        // Runs anything the bridge posted to the main looper before the loaded URL is checked.
        AppRule.idle();
        assertEquals("https://www.baidu.com/s?wd=news", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bottomBarFollowsPageStateAndDrivesTheWebView() {
        // After a second page, back is possible and forward is not.
        AppRule.load(webView, "http://a.com/");
        assertTrue(activity.findViewById(R.id.imb_back_browse).isEnabled());
        assertFalse(activity.findViewById(R.id.imb_forward_browse).isEnabled());
        activity.findViewById(R.id.imb_back_browse).performClick();
        // The back button calls goBack exactly once.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // The buttons are refreshed when a page finishes, so HOME is reported loaded before
        // forward is checked.
        AppRule.loaded(webView, HOME);
        assertTrue(activity.findViewById(R.id.imb_forward_browse).isEnabled());

        View stop = activity.findViewById(R.id.imb_stop_browse);
        // At 40% the stop button is enabled and the WebView's first child is visible; at 100% both
        // change back.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertTrue(stop.isEnabled());
        assertEquals(View.VISIBLE, webView.getChildAt(0).getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(stop.isEnabled());
        assertEquals(View.GONE, webView.getChildAt(0).getVisibility());

        activity.findViewById(R.id.imv_refresh_browse).performClick();
        // The refresh button reloads once; the count runs from launch.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        webView.loadUrl("http://b.com/");
        // The home button loads HOME again, even after another page was requested.
        activity.findViewById(R.id.imb_home_browse).performClick();
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Loads the URL and then reports a title, since the title icon is checked once a title
     * arrives; returns the icon's resource id.
     */
    private int titleIcon(String url) {
        webView.loadUrl(url);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "T");
        return titleIcon();
    }

    private int titleIcon() {
        android.graphics.drawable.Drawable icon = ((TextView) activity.findViewById(R.id.tv_title_browse))
                .getCompoundDrawablesRelative()[0];
        // 0 means the title has no start drawable at all.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void titleIconTellsPageSecurityAndSslErrorsAsk() {
        // The asset home page shows no icon. An https page is safe and an http page is not, judged
        // by the scheme only: "https" in the query doesn't count.
        assertEquals(0, titleIcon(HOME));
        assertEquals(R.drawable.browse_ic_safe_website, titleIcon("https://a.com/"));
        assertEquals(R.drawable.browse_ic_not_safe_website, titleIcon("http://a.com/"));
        assertEquals(R.drawable.browse_ic_not_safe_website, titleIcon("http://a.com/?to=https"));

        // Runs once for each dialog button, with a new handler and a new error each round.
        for (int button : new int[]{android.R.id.button1, android.R.id.button2}) {
            // SslErrorHandler has no public constructor, so it is built through reflection.
            SslErrorHandler handler = ReflectionHelpers.callConstructor(SslErrorHandler.class);
            SslCertificate cert = new SslCertificate("a", "b", "c", "d");
            client.onReceivedSslError(webView, handler, new SslError(SslError.SSL_EXPIRED, cert, "https://a.com/"));
            AppRule.idle();
            // An SSL error switches the icon to dangerous before the user answers.
            assertEquals(R.drawable.browse_ic_dangerous_website, titleIcon());
            View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // The dialog text expected for an SSL_EXPIRED error.
            assertEquals("网站证书已过期。继续访问可能会泄露隐私！",
                    ((TextView) sheet.findViewById(android.R.id.message)).getText().toString());
            sheet.findViewById(button).performClick();
            AppRule.idle();
            // button1 cancels the load and button2 proceeds; each click leads to exactly one of
            // the two.
            assertEquals(button == android.R.id.button1, shadowOf(handler).wasCancelCalled());
            assertEquals(button == android.R.id.button2, shadowOf(handler).wasProceedCalled());
        }
    }

    @Test
    public void overflowMenuSharesCopiesAndTogglesModes() {
        AppRule.load(webView, "http://a.com/");
        // Share starts a chooser whose wrapped intent carries the page URL as EXTRA_TEXT.
        AppRule.clickMenuItem(activity, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://a.com/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Copy link puts the same URL on the clipboard as the first clip item.
        AppRule.clickMenuItem(activity, R.id.action_copy_link);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://a.com/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Desktop mode stores "ef" as true, switches to a user agent containing "Windows NT" and
        // reloads; choosing it a second time turns it off and restores the agent.
        AppRule.clickMenuItem(activity, R.id.action_desktop_mode);
        assertEquals("已切换到电脑模式", ShadowToast.getTextOfLatestToast());
        assertTrue(SpUtils.getInstance("e").getBoolean("ef", false));
        assertTrue(webView.getSettings().getUserAgentString().contains("Windows NT"));
        // Reload count since launch: the first toggle of desktop mode caused the only reload.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        AppRule.clickMenuItem(activity, R.id.action_desktop_mode);
        assertEquals("已关闭电脑模式", ShadowToast.getTextOfLatestToast());
        assertFalse(webView.getSettings().getUserAgentString().contains("Windows NT"));

        // No-trace mode shows a toast and stores "ee" as true.
        AppRule.clickMenuItem(activity, R.id.action_no_trace);
        assertEquals("您已开启无痕浏览", ShadowToast.getTextOfLatestToast());
        assertTrue(SpUtils.getInstance("e").getBoolean("ee", false));

        // The sign-in item starts JumpUmcActivity, and the test checks the appId extra that the
        // sign-in screen receives.
        AppRule.clickMenuItem(activity, R.id.action_login);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(JumpUmcActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", login.getStringExtra("appId"));
    }

    @Test
    public void adRequestsGetAnEmptyResponseWhileBlockingIsOn() throws Exception {
        // Ad checks are only reliable once the host list has loaded.
        AppRule.awaitAdHosts();
        // A request to a listed host gets a response from the client, so the page receives that
        // response rather than the ad; other hosts get null and load normally.
        assertNotNull(client.shouldInterceptRequest(webView, AppRule.request("http://ad.doubleclick.net/x.js")));
        assertNull(client.shouldInterceptRequest(webView, AppRule.request("http://example.com/x.js")));
        // Storing "eb" as false in the "e" store turns blocking off, so even listed hosts load.
        SpUtils.getInstance("e").putBoolean("eb", false);
        assertNull(client.shouldInterceptRequest(webView, AppRule.request("http://ad.doubleclick.net/x.js")));
    }

    @Test
    public void adHostMatchesListedHostsAndTheirSubdomainsOnly() throws Exception {
        AppRule.awaitAdHosts();
        assertTrue(AdFilter.isAdUrl("https://pos.baidu.com/a?b=c"));
        assertTrue(AdFilter.isAdUrl("http://X.Pos.Baidu.com"));
        assertFalse(AdFilter.isAdUrl("https://www.baidu.com/"));
        // A longer label that ends in a listed name doesn't match, and a URL with no host, such as
        // about:blank, is never an ad.
        assertFalse(AdFilter.isAdUrl("http://notdoubleclick.net/"));
        assertFalse(AdFilter.isAdUrl("about:blank"));
    }

    @Test
    public void downloadAsksWithTheFileNameThenEnqueuesIt() {
        // The file name is the last path segment without the query, even when the query itself
        // contains a URL.
        String[][] cases = {{"http://a.com/f/b.apk?v=2", "b.apk"}, {"http://a.com/d.pdf?from=http://b.com/x", "d.pdf"}, {"http://a.com/c.zip", "c.zip"}};
        for (String[] c : cases) {
            // Each download start opens a confirm dialog naming the file.
            shadowOf(webView).getDownloadListener().onDownloadStart(c[0], "", "", "", 1);
            AppRule.idle();
            View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals("是否确定下载" + c[1] + "？", ((TextView) sheet.findViewById(android.R.id.message)).getText().toString());
        }
        // Only the last dialog is confirmed, so exactly one request is queued, for c.zip.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.button1).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(Uri.parse("http://a.com/c.zip"), shadowOf(request).getUri());
        // The file is saved under its own name at the root of external storage.
        assertEquals(Uri.fromFile(new java.io.File(Environment.getExternalStorageDirectory(), "c.zip")),
                shadowOf(request).getDestination());
    }

    @Test
    public void otherSchemesGoToTheAppThatViewsThem() {
        // Web links stay in the WebView, so the client returns false.
        assertFalse(client.shouldOverrideUrlLoading(webView, AppRule.request("https://a.com/")));
        // A tel link is handed to an ACTION_VIEW intent and the client returns true.
        assertTrue(client.shouldOverrideUrlLoading(webView, AppRule.request("tel:123")));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tel:123", intent.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, AppRule.request("weixin://x")));
        assertEquals("无法打开应用,请确认是否安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesFinderThenGoesBackThenExits() {
        // The finder bar is opened through the overflow menu.
        AppRule.clickMenuItem(activity, R.id.action_page_finder);
        View finder = activity.findViewById(R.id.finder_bar);
        assertEquals(View.VISIBLE, finder.getVisibility());
        AppRule.load(webView, "http://a.com/");
        // The first back press closes the finder bar and doesn't go back.
        activity.onBackPressed();
        assertEquals(View.GONE, finder.getVisibility());
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        activity.onBackPressed();
        // The second back press goes back one page.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        AppRule.loaded(webView, HOME);
        // Once HOME is reported loaded again there is no page behind it, so back finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void touch(int action, int y) {
        // Builds a one-pointer event at x 100 and the given y, with time 0, and feeds it straight
        // to the WebView.
        webView.onTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
        AppRule.idle();
    }

    @Test
    public void bottomBarMovesWithTheAppBarWhenThePageScrolls() {
        View appBar = activity.findViewById(R.id.top_bar_browse);
        View bottomBar = activity.findViewById(R.id.bottom_bar_browse);
        // Robolectric's WebView measures as empty: give it the height the coordinator would.
        webView.setBottom(((View) appBar.getParent()).getHeight());
        // A drag from y 300 to 100 and then to 50 moves the finger 250 px up, which hides the app
        // bar completely.
        touch(MotionEvent.ACTION_DOWN, 300);
        touch(MotionEvent.ACTION_MOVE, 100);
        touch(MotionEvent.ACTION_MOVE, 50);
        assertEquals(-appBar.getHeight(), appBar.getTop());
        // Once collapsed, a short move back down shows the bar again by that much.
        touch(MotionEvent.ACTION_MOVE, 60);
        // The 10 px move back down is counted from y 50 to y 60.
        assertEquals(10 - appBar.getHeight(), appBar.getTop());
        // A second finger, as a pinch starts, reaches the page too.
        java.util.List<String> engineCalls = AppRule.recordEngine(webView);
        touch(MotionEvent.ACTION_POINTER_DOWN, 60);
        // The second finger's event is passed on to the engine, which the recorder logs as a
        // getViewDelegate call.
        assertTrue(engineCalls.contains("getViewDelegate"));
        // The bottom bar moves down by as much as the app bar is hidden: its height minus 10.
        assertEquals(-appBar.getTop(), bottomBar.getTranslationY(), 0.01);
    }
}
