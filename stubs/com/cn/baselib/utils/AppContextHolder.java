/*
 * Stand-in for the base library com.cn.baselib, which no registry serves: only the members that
 * this app calls.
 */
package com.cn.baselib.utils;

import android.content.Context;

/**
 * Holds the application context for the helpers of this package.
 */
public class AppContextHolder {
    private static Context context;

    public static void init(Context context) {
        AppContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
