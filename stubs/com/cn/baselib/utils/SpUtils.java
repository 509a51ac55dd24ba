/*
 * Stand-in for the base library com.cn.baselib, which no registry serves: only the members that
 * this app calls.
 */
package com.cn.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The shared preferences file of the given name. PreferenceUtils and PrefUtils hand on to it.
 */
public class SpUtils {
    private final SharedPreferences preferences;

    private SpUtils(String name) {
        preferences = AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(String name) {
        return new SpUtils(name);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
