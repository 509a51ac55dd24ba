/*
 * Stand-in for the dialog library com.renrera.dialog, which no registry serves: only the members
 * that this app calls.
 */
package com.renrera.dialog.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogHelper {

    public static AlertDialog.Builder builder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * OK calls the listener; cancel only closes.
     */
    public static void showConfirm(Context context, String message, DialogInterface.OnClickListener listener) {
        builder(context).setMessage(message)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null)
                .show();
    }
}
