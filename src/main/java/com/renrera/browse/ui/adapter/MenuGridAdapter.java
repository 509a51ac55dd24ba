/*
 * Lays out a grid of menu entries, each a text label with an icon above it, built in code without
 * a layout file. Each entry is a SparseArray whose key 0 holds the label String and key 1 the
 * drawable resource id. createMenuHolder builds the styled text view, and bindMenuItem fills it
 * and sets padding that depends on the row.
 */
package com.renrera.browse.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.cn.baselib.ui.BaseRecyclerAdapter;
import com.cn.baselib.utils.DensityUtils;

import java.util.List;

public class MenuGridAdapter extends BaseRecyclerAdapter {
    private List<SparseArray<Object>> items;

    protected MenuGridAdapter(Context context, List<SparseArray<Object>> items) {
        super(context);
        this.items = items;
    }

    public void bindMenuItem(MenuItemHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The casts rely on this key layout: a missing key gives null, which fails when unboxed to
        // int below, and a value of the wrong type throws ClassCastException.
        String label = (String) items.get(position).get(0);
        int iconRes = (int) items.get(position).get(1);

        holder.labelView.setText(label);

        // first row gets more top padding, second row more bottom padding
        if (position / 4 < 1) {
            holder.labelView.setPadding(0, DensityUtils.dp2px(context, 30), 0, DensityUtils.dp2px(context, 15));
        } else {
            holder.labelView.setPadding(0, DensityUtils.dp2px(context, 15), 0, DensityUtils.dp2px(context, 30));
        }
        holder.labelView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
    }

    public MenuItemHolder createMenuHolder(ViewGroup parent, int viewType) {
        AppCompatTextView view = new AppCompatTextView(parent.getContext());
        view.setTextSize(13);
        TypedValue typedValue = new TypedValue();
        // The borderless ripple attribute exists only from Lollipop on, so older versions fall
        // back to the bounded selectable background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            parent.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
        } else {
            parent.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        }
        view.setBackgroundResource(typedValue.resourceId);
        // Bottom gravity, together with the padding set at bind time, keeps the label at the
        // bottom with the top compound drawable stacked above it.
        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        view.setCompoundDrawablePadding(DensityUtils.dp2px(parent.getContext(), 5));
        return new MenuItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMenuItem((MenuItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuHolder(parent, viewType);
    }

    static class MenuItemHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView labelView;

        MenuItemHolder(View view) {
            super(view);
            labelView = (AppCompatTextView) view;
        }

    }
}
