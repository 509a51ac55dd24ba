/*
 * Stand-in for the base library com.cn.baselib, which no registry serves: only the members that
 * this app calls.
 */
package com.cn.baselib.utils;

import android.app.Activity;

public class ExitUtils {

    public static void exit(Activity activity) {
        activity.finish();
    }
}
