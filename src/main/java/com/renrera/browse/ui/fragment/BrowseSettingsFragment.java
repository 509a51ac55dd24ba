/*
 * Shows the browser settings screen from an XML preference resource stored in the
 * shared-preferences file "e", and handles clicks on two entries. The search-engine entry opens a
 * single-choice dialog; the choice is stored as a string index under "ec" and shown as the
 * summary. The cache entry's summary is filled by a background size computation, then read back on
 * click to decide whether clearing runs. Every Rx chain joins one CompositeSubscription, which
 * onDestroy unsubscribes so late results no longer reach the preferences.
 */
package com.renrera.browse.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;

import com.renrera.browse.R;
import com.renrera.browse.util.FileSizeUtils;
import com.renrera.browse.util.WebViewUtils;
import com.renrera.dialog.utils.DialogHelper;
import com.cn.baselib.utils.LogUtils;
import com.cn.baselib.utils.PreferenceUtils;
import com.cn.baselib.utils.ToastUtils;
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompatDividers;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BrowseSettingsFragment extends PreferenceFragmentCompatDividers implements Preference.OnPreferenceClickListener {
    private Preference searchEnginePref;
    private Preference clearCachePref;
    private int engineIndex;
    private String[] engineNames;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("e");
        setPreferencesFromResource(R.xml.browse_settings, rootKey);

        searchEnginePref = findPreference("ec");
        clearCachePref = findPreference("ed");
        clearCachePref.setOnPreferenceClickListener(this);
        searchEnginePref.setOnPreferenceClickListener(this);

        // The stored value is the chosen index as a string, written by the dialog below, with "0"
        // as the default; because it indexes engineNames, it must stay within the array's length.
        engineIndex = Integer.valueOf(PreferenceUtils.getInstance("e")
                .getString("ec", "0"));
        engineNames = getResources().getStringArray(R.array.browse_entries_search_engine);

        searchEnginePref.setSummary(engineNames[engineIndex]);
        loadCacheSize();
    }

    private void loadCacheSize() {
        // The sizes of the WebView cache directories are summed on an io thread and the summary is
        // set back on the main thread; a total of "0B" is treated as no cache.
        subscriptions.add(Observable.just(WebViewUtils.CACHE_DIRS)
                .map(new Func1<String[], String>() {
                    @Override
                    public String call(String[] dirs) {
                        return FileSizeUtils.getTotalSize(dirs);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (s.equals("0B")) {
                            clearCachePref.setSummary("没有缓存");
                        } else {
                            clearCachePref.setSummary("缓存大小/" + s);
                            LogUtils.log("BrowseSettingsFragment", "缓存大小/" + s);
                        }
                    }
                }));

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The current engineIndex is passed as the checked item, so the dialog opens with the
        // saved choice selected.
        if (preference == searchEnginePref) {
            DialogHelper.builder(getActivity())
                    .setTitle("选择搜索引擎")
                    .setSingleChoiceItems(engineNames, engineIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            engineIndex = which;
                            PreferenceUtils.getInstance("e")
                                    .putString("ec", String.valueOf(which));
                            searchEnginePref.setSummary(engineNames[which]);
                        }
                    })
                    .show();
            return true;
        }
        if (preference == clearCachePref) {
            // The summary itself is the signal: if it still holds the no-cache text set by
            // loadCacheSize or by an earlier clear, the filter shows a toast and drops the click,
            // so nothing is cleared.
            subscriptions.add(Observable.just(clearCachePref.getSummary())
                    .filter(new Func1<CharSequence, Boolean>() {
                        @Override
                        public Boolean call(CharSequence s) {
                            if (!s.toString().equals("没有缓存")) {
                                return true;
                            } else {
                                ToastUtils.show(getContext(), "没有缓存可供清理");
                            }
                            return false;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<CharSequence, Boolean>() {
                        @Override
                        public Boolean call(CharSequence s) {
                            return WebViewUtils.clearWebViewCache();
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            // On success the summary is reset to the no-cache text, so a second
                            // click is filtered out without touching the disk.
                            if (aBoolean) {
                                ToastUtils.show(getContext(), "清除成功");
                                clearCachePref.setSummary("没有缓存");
                            } else {
                                ToastUtils.show(getContext(), "清除失败");
                            }
                        }
                    }));
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }
}
