/*
 * Hosts the in-app browser screen. It builds a BrowseWebView in code, places it in the coordinator
 * layout under the top bar, and wires the bottom bar, the overflow popup menu, the find-in-page
 * bar and the page-state callbacks to it. Searches arrive by local broadcast: BrowseSearchActivity
 * calls sendSearchBroadcast, and the registered SearchReceiver hands the text to the web view.
 * Desktop mode and no-trace mode are stored in preferences and mirrored in static fields.
 * onPageFinished reads noTrace to decide whether to record history through BrowseDBManager.
 * onDestroy releases the receiver, the web view and the database set up in initialize.
 */
package com.renrera.browse.ui.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrera.browse.R;
import com.renrera.browse.config.AppConfig;
import com.renrera.browse.database.BrowseDBManager;
import com.renrera.browse.util.WebViewUtils;
import com.renrera.browse.widget.BrowseBottomBar;
import com.renrera.browse.widget.BrowseWebView;
import com.renrera.browse.widget.FinderBar;
import com.renrera.cmcc.umclib.JumpUmcActivity;
import com.renrera.dialog.bottom.MaterialBottomDialog;
import com.cn.baselib.ui.BaseActivity;
import com.cn.baselib.utils.AppContextHolder;
import com.cn.baselib.utils.ClipboardUtils;
import com.cn.baselib.utils.DensityUtils;
import com.cn.baselib.utils.ExitUtils;
import com.cn.baselib.utils.KeyboardUtils;
import com.cn.baselib.utils.SpUtils;
import com.cn.baselib.utils.ToastUtils;
import com.cn.baselib.utils.UrlUtils;

import java.io.File;
import java.lang.reflect.Field;

public class BrowseActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView refreshButton;
    /**
     * Folder id passed with every history and bookmark insert made from this screen.
     */
    public static int folderId = 0;
    /**
     * Mirrors the stored preference key ef; it is loaded in initialize and flipped by
     * toggleDesktopMode.
     */
    static boolean desktopMode = false;
    /**
     * Mirrors the stored preference key ee; while it is true, onPageFinished writes no history.
     */
    static boolean noTrace = false;
    private BrowseWebView webView;
    private BrowseBottomBar bottomBar;
    private FinderBar finderBar;
    /**
     * Main-thread handler, used to delay showing the keyboard in showFinder.
     */
    private Handler handler = new Handler();
    /**
     * Registered in initialize and unregistered in onDestroy, so it receives searches only while
     * this activity exists.
     */
    private SearchReceiver searchReceiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    public int getLayoutId() {
        return R.layout.browse_activity_browse;
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        // The context holder and database must be ready before the first page finishes, because
        // onPageFinished may insert history right away.
        AppContextHolder.init(getApplicationContext());
        BrowseDBManager.initialize(getApplicationContext());
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findView(R.id.rootView_browse);
        // ScrollingViewBehavior makes the coordinator lay the web view out below the AppBarLayout.
        // The view is added at index 1, so it becomes the second child in drawing order.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        webView = new BrowseWebView(this);
        webView.setLayoutParams(params);
        coordinatorLayout.addView(webView, 1);
        titleView = (TextView) findView(R.id.tv_title_browse);
        // Sets a 5 dp gap between the title text and the security icon that onTitleReceived
        // attaches.
        titleView.setCompoundDrawablePadding(DensityUtils.dp2px(getApplicationContext(), 5f));
        titleView.setOnClickListener(this);
        refreshButton = (ImageView) findView(R.id.imv_refresh_browse);
        refreshButton.setOnClickListener(this);
        // Both flags are read before the first load, so onPageFinished already sees the stored
        // no-trace setting.
        desktopMode = SpUtils.getInstance("e").getBoolean("ef", false);
        noTrace = SpUtils.getInstance("e").getBoolean("ee", false);
        ViewCompat.setElevation(findViewById(R.id.top_bar_browse), DensityUtils.dp2px(this, 2.0f));
        bottomBar = (BrowseBottomBar) findView(R.id.bottom_bar_browse);
        finderBar = (FinderBar) findView(R.id.finder_bar);
        bindListeners();
        // The bundled home page. onTitleReceived, onPageFinished and addBookmark compare against
        // this exact string to recognise home, so every copy must match.
        webView.loadUrl("file:///android_asset/home.html");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        searchReceiver = new SearchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_search");
        // The receiver is registered with the local broadcast manager, so only broadcasts sent
        // through LocalBroadcastManager in this process, such as sendSearchBroadcast, reach it.
        broadcastManager.registerReceiver(searchReceiver, filter);
        // The activity is passed as the context because DownloadHandler casts it to
        // AppCompatActivity to get a fragment manager for its dialog.
        webView.setDownloadListener(new DownloadHandler(this));
    }

    /**
     * Builds a new popup on each call, anchored to the view the bottom bar reports. The item
     * listener returns true for every item, including unmatched ids, so each click counts as
     * consumed.
     */
    private void showOverflowMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(R.menu.menu_browse);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_collection:
                        openMarkHistory();
                        break;
                    case R.id.action_page_finder:
                        showFinder();
                        break;
                    case R.id.action_no_trace:
                        toggleNoTrace();
                        break;
                    case R.id.action_share:
                        shareCurrentPage();
                        break;
                    case R.id.action_copy_link:
                        copyLink();
                        break;
                    case R.id.action_desktop_mode:
                        toggleDesktopMode();
                        break;
                    case R.id.action_add_bookmark:
                        addBookmark();
                        break;
                    case R.id.action_login:
                        JumpUmcActivity.start(BrowseActivity.this, AppConfig.appId, AppConfig.secretKey);
                        break;
                    case R.id.action_settings:
                        startActivity(new Intent(BrowseActivity.this, BrowseSettingsActivity.class));
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Force the popup menu to show item icons
        try {
            // Reads the support PopupMenu's private mPopup field. If the field is missing or
            // cannot be accessed, the exception is printed and the menu still shows, only without
            // icons.
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper popupHelper = (MenuPopupHelper) field.get(popupMenu);
            popupHelper.setForceShowIcon(true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        popupMenu.show();
    }

    /**
     * Called once from initialize, after every view it touches has been looked up.
     */
    private void bindListeners() {
        bottomBar.setMenuClickListener(new BrowseBottomBar.MenuClickListener() {
            @Override
            public void onHomeClick() {
                webView.loadUrl("file:///android_asset/home.html");
            }

            @Override
            public void onBackClick() {
                // The guards make back and forward taps do nothing when there is no history in
                // that direction. Their enabled state is refreshed in onPageStarted and
                // onPageFinished.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }

            @Override
            public void onForwardClick() {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }

            @Override
            public void onStopClick() {
                webView.stopLoading();
            }

            @Override
            public void onMenuClick(View v) {
                showOverflowMenu(v);
            }
        });
        webView.setOnPageStateChangeListener(new BrowseWebView.PageStateListener() {
            @Override
            public void onTitleReceived(WebView view, String title) {
                titleView.setText(title);
                // Home page shows no icon. Any other https URL gets the safe icon; everything else
                // gets the not-safe icon.
                if (view.getUrl().equals("file:///android_asset/home.html")) {
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                } else if (view.getUrl().startsWith("https://")) {
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.browse_ic_safe_website, 0, 0, 0);
                } else {
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.browse_ic_not_safe_website, 0, 0, 0);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Back and forward availability is recomputed from the activity's web view at both
                // start and finish, because navigation changes the history between the two.
                bottomBar.setBackEnable(BrowseActivity.this.webView.canGoBack());
                bottomBar.setForwardEnable(BrowseActivity.this.webView.canGoForward());
                // History is skipped for the home page and while noTrace is set. The title is read
                // from the view when the page finishes.
                if (!url.equals("file:///android_asset/home.html") && !noTrace) {
                    BrowseDBManager.getInstance().insertHistory(webView.getTitle(), url, folderId);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url) {
                bottomBar.setBackEnable(BrowseActivity.this.webView.canGoBack());
                bottomBar.setForwardEnable(BrowseActivity.this.webView.canGoForward());
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Stop stays enabled while progress is below 100 and is disabled at 100; for
                // example, 30 enables it and 100 disables it. The getStopEnable check avoids
                // calling the setter again on every progress tick.
                if (newProgress == 100) {
                    bottomBar.setStopEnable(false);
                } else {
                    if (!bottomBar.getStopEnable()) {
                        bottomBar.setStopEnable(true);
                    }
                }
            }

            @Override
            public void onSslError(final SslErrorHandler handler, SslError error) {
                // The title gets the dangerous icon before the user is asked. errorText starts as
                // a default certificate-failure message and is replaced according to
                // getPrimaryError, so an unlisted code keeps the default.
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.browse_ic_dangerous_website, 0, 0, 0);
                String errorText = "证书认证失败";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_DATE_INVALID:
                        errorText = "网站证书日期无效";
                        break;
                    case SslError.SSL_EXPIRED:
                        errorText = "网站证书已过期";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        errorText = "主域名不匹配";
                        break;
                    case SslError.SSL_INVALID:
                        errorText = "通用错误";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        errorText = "网站证书尚未生效";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        errorText = "网站证书颁发机构不受信任";
                }
                // Let the user decide whether to continue despite the certificate error
                MaterialBottomDialog.with(getSupportFragmentManager())
                        .setTitle("安全警告")
                        .setMessage(errorText + "。继续访问可能会泄露隐私！")
                        .setPrimaryText("取消访问")
                        .setSecondaryText("继续访问")
                        .setOnPrimaryClickListener(new MaterialBottomDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel is the primary button and proceed is the secondary one,
                                // so the page continues loading only when the user picks the
                                // secondary button.
                                handler.cancel();
                            }
                        })
                        .setOnSecondaryClickListener(new MaterialBottomDialog.OnButtonClickListener() {
                            @Override
                            public void onClick(View view) {
                                handler.proceed();
                            }
                        })
                        .show();
            }
        });
        finderBar.setFinderListener(new FinderBar.FinderListener() {
            @Override
            public void onNext() {
                // true steps forward and false steps backward through the matches found by the
                // last findAllAsync.
                webView.findNext(true);
            }

            @Override
            public void onPrevious() {
                webView.findNext(false);
            }

            @Override
            public void onKeywordChanged(CharSequence text) {
                // Each keyword change starts a new asynchronous search on the trimmed text. Match
                // counts come back through the FindListener set below.
                webView.findAllAsync(text.toString().trim());
            }

            @Override
            public void onClose() {
                // Reverses showFinder: it restores ADJUST_NOTHING, hides the keyboard, clears the
                // highlights and removes the bottom padding that was added for the bar.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                KeyboardUtils.hideSoftInput(BrowseActivity.this);
                webView.clearMatches();
                webView.setPaddingBottom(0);
            }
        });
        webView.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
                // activeMatchOrdinal is zero-based, so it is shifted by one for display; the first
                // of 5 matches shows 1 and 5.
                finderBar.setMatchesNumber(activeMatchOrdinal + 1, numberOfMatches);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping the title opens the search screen prefilled with the current URL; the refresh
        // button reloads the page.
        if (v == titleView) {
            BrowseSearchActivity.launch(this, webView.getCurrentUrl());
        } else if (v == refreshButton) {
            webView.reload();
        }
    }

    private void toggleDesktopMode() {
        // Reads the stored value rather than the static field, then saves its inverse and mirrors
        // it. Desktop mode sets a fixed desktop browser user agent, turning it off restores the
        // system default, and the reload makes the change take effect.
        boolean setDesktop = !SpUtils.getInstance("e").getBoolean("ef", false);
        if (setDesktop) {
            ToastUtils.showShort(getApplicationContext(), "已切换到电脑模式");
        } else {
            ToastUtils.showShort(getApplicationContext(), "已关闭电脑模式");
        }
        SpUtils.getInstance("e").putBoolean("ef", setDesktop);
        desktopMode = setDesktop;
        if (desktopMode) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/43.0.2357.134 Safari/537.36");
        } else {
            webView.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(getApplicationContext()));
        }
        webView.reload();
    }

    private void toggleNoTrace() {
        // Only flips the stored flag and the static field. No reload follows, because the flag
        // affects only later history writes in onPageFinished.
        boolean setNoTrace = !SpUtils.getInstance("e").getBoolean("ee", false);
        if (setNoTrace) {
            ToastUtils.showShort(getApplicationContext(), "您已开启无痕浏览");
        } else {
            ToastUtils.showShort(getApplicationContext(), "您已关闭无痕浏览");
        }
        SpUtils.getInstance("e").putBoolean("ee", setNoTrace);
        noTrace = setNoTrace;
    }

    private void shareCurrentPage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The subject is built from the app name, and the body is just the current URL.
        share.putExtra(Intent.EXTRA_SUBJECT, "分享自" + getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, webView.getCurrentUrl());
        share.setType("text/plain");
        startActivity(Intent.createChooser(share, "分享"));
    }

    private void addBookmark() {
        // The home page is refused. For other pages, the boolean result of insertBookmark chooses
        // the success or failure toast.
        if (webView.getCurrentUrl().equals("file:///android_asset/home.html")){
            ToastUtils.show(getApplicationContext(),"主页不支持添加到书签");
        }else{
            if (BrowseDBManager.getInstance().insertBookmark(webView.getTitle(), webView.getCurrentUrl(), folderId, null)) {
                ToastUtils.showShort(getApplicationContext(), "已成功添加书签");
            } else {
                ToastUtils.showShort(getApplicationContext(), "添加书签失败！");
            }
        }

    }

    public void showFinder() {
        // ADJUST_RESIZE lets the window shrink when the keyboard opens, so the finder bar stays in
        // view. The keyboard is requested 60 ms after the bar becomes visible, and bottom padding
        // of 100 keeps page content from sitting behind the bar.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        finderBar.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(finderBar.getEtKeyWords());
            }
        }, 60);
        webView.setPaddingBottom(100);
    }

    private void copyLink() {
        ClipboardUtils.copy(webView.getCurrentUrl(), "链接");
    }

    private void openMarkHistory() {
        startActivity(new Intent(this, MarkHistoryActivity.class));
    }

    /**
     * A static nested class, so it holds no implicit reference to the activity, only the context
     * passed in. That context must be an AppCompatActivity, because onDownloadStart casts it.
     */
    private static class DownloadHandler implements DownloadListener {

        private Context context;

        DownloadHandler(Context context) {
            this.context = context;
        }

        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            String[] names = url.split("\\?")[0].split("/");
            final String fileName = names[names.length - 1];
            // Only a primary-button listener is set, so the download starts only on that button.
            MaterialBottomDialog.with(((AppCompatActivity) context).getSupportFragmentManager())
                    .setTitle("下载提醒")
                    .setMessage("是否确定下载" + fileName + "？")
                    .setOnPrimaryClickListener(new MaterialBottomDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(View view) {
                            startDownload(url, fileName);
                        }
                    })
                    .show();
        }

        private void startDownload(String url, String fileName) {
            // Saves to the root of external storage under fileName and shows a notification while
            // running and after completion. enqueue hands the request to the system
            // DownloadManager.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)));
            ((DownloadManager) context.getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        }
    }

    /**
     * An inner, non-static class, so it can reach the activity's webView. It passes the
     * input_search extra straight to search.
     */
    private class SearchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            webView.search(intent.getStringExtra("input_search"));
        }
    }

    /**
     * Counterpart of SearchReceiver: the action and extra key must match the ones used in
     * initialize and onReceive. The intent goes through the local broadcast manager, so it reaches
     * BrowseActivity only while its receiver is registered.
     */
    public static void sendSearchBroadcast(Context context, String input) {
        Intent intent = new Intent();
        intent.setAction("action_search");
        intent.putExtra("input_search", input);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open finder bar, then steps back in web history, and exits through
        // ExitUtils only when there is no history left.
        if (finderBar.getVisibility() == View.VISIBLE) {
            finderBar.close();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                ExitUtils.exit(this);
            }
        }
    }

    public static String fixUrl(String originUrl) {
        String resultUrl;
        if (originUrl == null) {
            resultUrl = null;
        } else {
            if (!UrlUtils.hasProtocol(originUrl)) {
                resultUrl = "http://" + originUrl;
            } else {
                resultUrl = originUrl;
            }
        }
        return resultUrl;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is removed before the web view is destroyed, then the database instance
        // used for history and bookmarks is closed.
        broadcastManager.unregisterReceiver(searchReceiver);
        WebViewUtils.destroyWebView(webView);
        BrowseDBManager.getInstance().close();
    }

    @Override
    protected void onResume() {
        // Forwards the activity's resume and pause to the web view, so the view's activity follows
        // the screen's lifecycle.
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }
}
