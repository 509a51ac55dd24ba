/*
 * Robolectric helpers for the browse tests. They launch the app's launcher activity, find its
 * WebView and overflow menu, and fire by hand the page callbacks the engine would send. They also
 * build request objects and record calls made to the engine. Most helpers finish by idling the
 * main looper, so posted UI work has run before the test asserts. None of them keeps state; each
 * works on the activity or WebView it is given.
 */
package com.renrera.browse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;

import com.renrera.browse.ui.activity.BrowseActivity;
import com.renrera.browse.util.AdFilter;
import com.renrera.browse.widget.BrowseWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.util.concurrent.Callable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, from the manifest's launcher intent, and finds its parts.
 */
public class AppRule {

    /** Starts the launcher activity, and reports its home page loaded as the WebView would. */
    @SuppressWarnings("unchecked")
    public static ActivityController<BrowseActivity> launch() throws Exception {
        // Reads the launcher intent from the manifest through the package manager; with no
        // launcher entry this is null and the next line throws.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renrera.browse");
        // The class comes from the intent, so the test follows whatever the manifest launches; the
        // cast assumes it is a BrowseActivity.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<BrowseActivity> controller = (ActivityController<BrowseActivity>) Robolectric.buildActivity(cls, intent).setup();
        WebView webView = webView(controller.get());
        // Puts the starting URL into the shadow's history, so later back and forward checks count
        // from it.
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        loaded(webView, webView.getUrl());
        return controller;
    }

    public static BrowseWebView webView(Activity activity) {
        // Relies on the layout placing the WebView as the second child of rootView_browse;
        // reordering that layout breaks this lookup.
        return (BrowseWebView) ((ViewGroup) activity.findViewById(R.id.rootView_browse)).getChildAt(1);
    }

    /** Loads a page and reports it the way the WebView does: started, then finished. */
    public static void load(WebView webView, String url) {
        // Under Robolectric, loadUrl alone fires no client callbacks, so the history entry and the
        // start and finish callbacks are added here.
        webView.loadUrl(url);
        shadowOf(webView).pushEntryToHistory(url);
        loaded(webView, url);
    }

    public static void loaded(WebView webView, String url) {
        // Started comes before finished, in the order the engine sends them, with no favicon.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        idle();
    }

    /** Opens the bottom bar's overflow menu and picks the item of that id. */
    public static void clickMenuItem(Activity activity, int id) {
        // Clicking the menu button opens a popup, and idling lets it show before its list is read.
        activity.findViewById(R.id.imb_menu_browse).performClick();
        idle();
        // The menu's rows are in the ListView inside the latest popup window.
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item with a matching id is clicked, since the loop doesn't stop at the first.
            // performItemClick gets no view and uses the id as the row id.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, id);
            }
        }
        idle();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, checking the given view itself first; returns null when no view of that
        // type is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The instanceof check runs on every round, so a view with no children ends the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A request for the URL, as the WebView hands it to its client. */
    public static WebResourceRequest request(final String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(AppRule.class.getClassLoader(),
                new Class[]{WebResourceRequest.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Only getUrl gets an answer; every other method returns null. For a
                        // method with a primitive return type, such as isForMainFrame, that null
                        // throws NullPointerException when it is unboxed.
                        return method.getName().equals("getUrl") ? Uri.parse(url) : null;
                    }
                });
    }

    /** Swaps the WebView's engine for one that records each call by name and arguments. */
    public static List<String> recordEngine(WebView webView) {
        final List<String> calls = new ArrayList<>();
        // mProvider is the WebView's private engine field, reached through reflection.
        final Object engine = ReflectionHelpers.getField(webView, "mProvider");
        // The proxy implements only the interfaces the engine's own class declares, and every call
        // through them is logged.
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(AppRule.class.getClassLoader(),
                engine.getClass().getInterfaces(), new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // An entry is the method name, followed by Arrays.toString of its
                        // arguments when there are any; a call with no arguments is logged as just
                        // "getViewDelegate".
                        calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                        // Every call is still passed to the real engine, so the WebView behaves
                        // the same while calls are logged.
                        return method.invoke(engine, args);
                    }
                }));
        // The list stays live and keeps growing as the WebView calls its engine.
        return calls;
    }

    /** Waits for background work: idles the main looper until done, two seconds at most. */
    public static void await(Callable<Boolean> done) throws Exception {
        // At most 100 rounds of 20 ms, so about two seconds. The condition is checked first, so no
        // waiting happens when it is already true. A time-out returns quietly and leaves the
        // failure to the next assertion.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    public static void awaitAdHosts() throws Exception {
        // isAdUrl is false for every URL while the set is still empty, so a listed host counting
        // as an ad shows that loading has finished.
        await(() -> AdFilter.isAdUrl("http://doubleclick.net/"));
    }

    public static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
