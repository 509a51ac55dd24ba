/*
 * Builds the browser's WebView on top of NestedWebView, adding a thin progress bar, search
 * handling, long-press menus and ad blocking. PageViewClient and ChromeClient turn load, title,
 * progress and SSL events into calls on one PageStateListener, and both keep currentUrl up to
 * date. JsBridge lets page scripts start a search or report a filled form. onTouchEvent stores the
 * last touch point, which onLongClick uses to place its popup. Both clients call the listener
 * without a null check, so setOnPageStateChangeListener must be called before any page loads.
 */
package com.renrera.browse.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;

import com.renrera.browse.R;
import com.renrera.browse.ui.activity.BrowseActivity;
import com.renrera.browse.util.AdFilter;
import com.renrera.browse.util.WebViewUtils;
import com.cn.baselib.utils.ClipboardUtils;
import com.cn.baselib.utils.DensityUtils;
import com.cn.baselib.utils.LogUtils;
import com.cn.baselib.utils.PrefUtils;
import com.cn.baselib.utils.ToastUtils;
import com.cn.baselib.utils.UrlUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class BrowseWebView extends NestedWebView implements View.OnLongClickListener {
    private ProgressBar progressBar;
    /**
     * Starts as "http" and is set to the current page URL only when page script calls
     * fillFormSuccess.
     */
    private String formFilledUrl = "http";
    private PageStateListener pageStateListener;
    /**
     * Set on page start and again on page finish, so during a redirect it holds the URL that
     * started loading most recently.
     */
    private String currentUrl;
    //webView最后一次onTouchEvent的 xy坐标
    private int[] lastTouchXY = new int[2];

    public void setOnPageStateChangeListener(PageStateListener pageStateListener) {
        this.pageStateListener = pageStateListener;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public BrowseWebView(Context context) {
        this(context, null);
    }

    public BrowseWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public BrowseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupWebView(context);
    }

    /**
     * Converts dp to px and injects a script through a javascript: URL; the trailing void 0 makes
     * the expression return nothing, so the document is not replaced. Example: 56 dp at density 2
     * sets padding-bottom to 112px.
     */
    public void setPaddingBottom(int paddingBottom) {
        String js = "javascript:document.body.style.paddingBottom=\"" + DensityUtils.dp2px(getContext(), paddingBottom) + "px\"; void 0";
        loadUrl(js);
    }

    private void setupWebView(Context context) {
        // The bar is added as a child of the WebView at (0,0), full width and 3 dp tall, so it
        // lies over the top edge of the page.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        AbsoluteLayout.LayoutParams lp =
                new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(context, 3), 0, 0);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.browse_progress_drawable_horizontal));
        addView(progressBar, lp);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // In the layout editor, setup stops here, so filters, clients and the JS bridge are never
        // set up there.
        if (isInEditMode())
            return;
        AdFilter.loadHostsAsync();
        WebViewUtils.configure(this);
        setWebViewClient(new PageViewClient());
        setClickable(false);
        setWebChromeClient(new ChromeClient());
        // Page scripts reach the bridge as window.JsInterface.
        addJavascriptInterface(new JsBridge(), "JsInterface");
        setOnLongClickListener(this);
    }

    public void search(String text) {
        String search;
        if (UrlUtils.isUrl(text) || UrlUtils.isDomain(text)) {
            search = BrowseActivity.fixUrl(text);
            loadUrl(search);
            return;
        }
        text = Uri.encode(text);
        int engine = Integer.valueOf(PrefUtils.with("e").getString("ec", "0"));
        switch (engine) {
            case 0:
                search = "https://www.baidu.com/s?wd=" + text;
                break;
            case 1:
                search = "https://m.sogou.com/web/searchList.jsp?s_from=pcsearch&keyword=" + text;
                break;
            case 2:
                search = "http://cn.bing.com/search?q=" + text;
                break;
            case 3:
                search = "https://www.google.com.hk/search?hl=zh-CN&source=hp&q=" + text;
                break;
            default:
                return;
        }
        loadUrl(search);
    }

    /**
     * Blocking is on unless the "eb" preference has been set to false.
     */
    private boolean isRequestBlockingEnabled() {
        return PrefUtils.with("e").getBoolean("eb", true);
    }

    /**
     * Stores raw view coordinates before NestedWebView shifts its copy of the event, so
     * onLongClick places the popup where the finger actually was.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        lastTouchXY[0] = (int) (motionEvent.getX());
        lastTouchXY[1] = (int) (motionEvent.getY());
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Returning false for UNKNOWN_TYPE leaves the long press to the default handling.
     * EDIT_TEXT_TYPE returns true, which consumes it without showing a menu. Any other hit, such
     * as a link or image, opens a four-item popup that acts on the hit's extra string.
     */
    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        if (null == result)
            return false;
        int type = result.getType();
        switch (type) {
            case WebView.HitTestResult.UNKNOWN_TYPE:
                return false;
            case WebView.HitTestResult.EDIT_TEXT_TYPE:
                return true;
            default:
                List<String> menuItem = new ArrayList<>();
                menuItem.add("复制链接地址");
                menuItem.add("新窗口打开");
                menuItem.add("复制文本");
                menuItem.add("页内查找");
                final String extra = result.getExtra();
                final ListPopupWindow popup = new ListPopupWindow(getContext());
                popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, menuItem));
                popup.setAnchorView(this);
                popup.setWidth(DensityUtils.dp2px(getContext(), 160));
                // Drops down from the anchor's bottom, so the offsets put it at the touch point.
                popup.setHorizontalOffset(lastTouchXY[0]);
                // Example: touch y 400 in a view 1200 tall gives offset -800, which lifts the
                // popup from the bottom edge up to y 400.
                popup.setVerticalOffset(lastTouchXY[1] - getHeight());
                popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions follow the list order above. The last item casts the context
                        // to BrowseActivity, so this view must be hosted by that activity.
                        popup.dismiss();
                        if (position == 0) {
                            ClipboardUtils.copy(extra, "链接");
                        } else if (position == 1) {
                            loadUrl(extra);
                        } else if (position == 2) {
                            ClipboardUtils.copy(extra, "文本");
                        } else {
                            ((BrowseActivity) getContext()).showFinder();
                        }
                    }
                });
                popup.show();
                return true;
        }
    }

    /**
     * Implemented by the hosting screen; every callback runs on the UI thread, inside WebView
     * client callbacks.
     */
    public interface PageStateListener {
        void onPageStarted(WebView view, String url);

        void onPageFinished(WebView webView, String url);

        void onTitleReceived(WebView webView, String title);

        void onProgressChanged(WebView webView, int progress);

        void onSslError(SslErrorHandler handler, SslError error);
    }

    private class PageViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                url = request.getUrl().toString();
            else
                url = request.toString();
            // http and https links stay in the WebView (false). Any other scheme is handed to an
            // outside app as a browsable VIEW intent. If no app can take it, a toast is shown.
            // Both of those paths return true, so the WebView never tries to load the scheme
            // itself.
            if (url.startsWith("http")) {
                return false;
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component makes the intent resolve by its URI alone, never by
                    // an explicit target.
                    intent.setComponent(null);
                    // NEW_TASK is needed when the context is not an Activity, and SINGLE_TOP
                    // reuses a target already on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(getContext(), "无法打开应用,请确认是否安装");
                }
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The listener runs before currentUrl is updated, so getCurrentUrl called from inside
            // it still returns the previous value.
            pageStateListener.onPageFinished(view, url);
            currentUrl = url;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageStateListener.onPageStarted(view, url);
            currentUrl = url;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                       final SslError error) {
            // super is not called, because its default cancels the load; the listener must call
            // proceed or cancel on the handler, or the load waits.
            pageStateListener.onSslError(handler, error);
        }

        /**
         * Used from Lollipop on. When blocking is enabled and AdFilter flags the URL, it returns
         * an empty text/plain body, so the resource loads as nothing. In every other case it
         * defers to super, and the WebView fetches the resource normally.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse webResourceResponse;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isRequestBlockingEnabled()) {

                webResourceResponse = new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
                if (AdFilter.isAdUrl(request.getUrl().toString()))
                    return webResourceResponse;
                else
                    webResourceResponse = super.shouldInterceptRequest(view, request);
            } else {
                webResourceResponse = super.shouldInterceptRequest(view, request);
            }
            return webResourceResponse;
        }

        /**
         * The URL-string overload filters only below Lollipop, so each request is checked by just
         * one of the two overloads.
         */
        @SuppressWarnings("deprecation")
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse webResourceResponse;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isRequestBlockingEnabled()) {
                if (AdFilter.isAdUrl(url)) {//return empty response
                    webResourceResponse = new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
                } else {
                    webResourceResponse = super.shouldInterceptRequest(view, url);
                }
            } else {
                webResourceResponse = super.shouldInterceptRequest(view, url);
            }
            return webResourceResponse;
        }
    }

    private class ChromeClient extends WebChromeClient {

        /**
         * Called when page script closes a window; the WebView is torn down through WebViewUtils.
         */
        @Override
        public void onCloseWindow(WebView window) {
            WebViewUtils.destroyWebView(window);
        }

        @Override
        public void onReceivedTitle(WebView wv, String title) {
            super.onReceivedTitle(wv, title);
            // Null or empty titles are dropped, so the listener keeps the last real title.
            if (null == title || title.length() == 0)
                return;
            pageStateListener.onTitleReceived(wv, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again and sets it. Example: 40
            // makes the bar visible and 40% full, and a later 100 hides it.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            // Forwarded for every value, including 100.
            pageStateListener.onProgressChanged(view, newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            super.onPermissionRequest(request);
        }
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, not the UI thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void search(final String query) {
            // search loads a URL, which must happen on the UI thread, so it is posted to the
            // view's handler.
            post(new Runnable() {
                @Override
                public void run() {
                    BrowseWebView.this.search(query);
                    LogUtils.d("BrowseWebView", "JS调用了search");
                }
            });
        }

        @JavascriptInterface
        public void fillFormSuccess() {
            // Written directly from the JS thread, unlike search, which is posted.
            formFilledUrl = currentUrl;
        }
    }
}
