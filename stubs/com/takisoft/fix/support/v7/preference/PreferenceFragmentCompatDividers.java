/*
 * Stand-in for com.takisoft.fix:preference-v7, which no registry serves: only the members that
 * this app calls.
 */
package com.takisoft.fix.support.v7.preference;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Unlike the library class, this stub draws no dividers between preferences.
 */
public abstract class PreferenceFragmentCompatDividers extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        onCreatePreferencesFix(savedInstanceState, rootKey);
    }

    public abstract void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, String rootKey);
}
