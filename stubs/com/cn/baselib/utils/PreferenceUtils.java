/*
 * Stand-in for the base library com.cn.baselib, which no registry serves: only the members that
 * this app calls.
 */
package com.cn.baselib.utils;

public class PreferenceUtils {

    public static SpUtils getInstance(String name) {
        return SpUtils.getInstance(name);
    }
}
