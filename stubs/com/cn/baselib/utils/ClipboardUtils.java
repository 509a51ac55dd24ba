/*
 * Stand-in for the base library com.cn.baselib, which no registry serves: only the members that
 * this app calls.
 */
package com.cn.baselib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    public static void copy(String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) AppContextHolder.getContext()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
