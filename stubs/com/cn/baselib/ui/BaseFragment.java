/*
 * Stand-in for the base library com.cn.baselib, which no registry serves: only the members that
 * this app calls.
 */
package com.cn.baselib.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    public abstract int getLayoutId();

    protected abstract void initViews(View view, Bundle savedInstanceState);

    protected View findView(View parent, int id) {
        return parent.findViewById(id);
    }
}
