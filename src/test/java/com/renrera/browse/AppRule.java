package com.renrera.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.renrera.browse.ui.activity.BrowseActivity;
import com.renrera.browse.widget.BrowseWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, from the manifest's launcher intent, and finds its parts.
 */
public class AppRule {

    @SuppressWarnings("unchecked")
    public static ActivityController<BrowseActivity> launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renrera.browse");
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (ActivityController<BrowseActivity>) Robolectric.buildActivity(cls, intent).setup();
    }

    public static BrowseWebView webView(Activity activity) {
        return (BrowseWebView) ((android.view.ViewGroup) activity.findViewById(R.id.rootView_browse)).getChildAt(1);
    }

    /** Loads a page and reports it the way the WebView does: started, then finished. */
    public static void load(WebView webView, String url) {
        webView.loadUrl(url);
        loaded(webView, url);
    }

    public static void loaded(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
