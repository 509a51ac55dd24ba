/*
 * Stand-in for the base library com.cn.baselib, which no registry serves: only the members that
 * this app calls.
 */
package com.cn.baselib.utils;

public class PrefUtils {

    public static SpUtils with(String name) {
        return SpUtils.getInstance(name);
    }
}
