/*
 * Sets up, tears down and empties the cache of the app's WebViews. CACHE_DIRS is worked out once,
 * when the class loads, from the application context. clearWebViewCache then deletes what lies
 * inside those folders, not the folders themselves.
 */
package com.renrera.browse.util;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cn.baselib.utils.AppContextHolder;

import java.io.File;

public class WebViewUtils {
    /**
     * The folders where the WebView keeps its cache, older and newer WebView versions.
     */
    public static final String[] CACHE_DIRS;

    static {
        // Needs AppContextHolder to hold a context before this class is first used; a null context
        // fails class initialization, and the class is then unusable.
        Context context = AppContextHolder.getContext();
        CACHE_DIRS = new String[]{
                new File(context.getCacheDir(), "org.chromium.android_webview").getAbsolutePath(),
                new File(context.getCacheDir(), "WebView").getAbsolutePath()};
    }

    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        // Turns on JavaScript and DOM storage. Pinch zoom works through the built-in controls,
        // while setDisplayZoomControls(false) hides their on-screen buttons.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
    }

    public static void destroyWebView(WebView webView) {
        // Detaches the view from its parent first, so it is no longer in the layout when destroy
        // runs.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // Stops loading and drops child views before destroy; after destroy this WebView must not
        // be used again.
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * Deletes what lies in the cache folders; true when all of it went.
     */
    public static boolean clearWebViewCache() {
        // A cache folder that doesn't exist gives null from listFiles and leaves this true.
        boolean cleared = true;
        for (String dir : CACHE_DIRS) {
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File file : files) {
                    // Using &= instead of && keeps deleting the remaining entries after one fails.
                    cleared &= delete(file);
                }
            }
        }
        return cleared;
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Results for children are ignored, but a folder that still holds something can't
                // be deleted itself, so the failure still reaches the return value.
                delete(child);
            }
        }
        return file.delete();
    }
}
