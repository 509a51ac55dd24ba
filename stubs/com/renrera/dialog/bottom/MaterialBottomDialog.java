/*
 * Stand-in for the dialog library com.renrera.dialog, which no registry serves: only the members
 * that this app calls.
 */
package com.renrera.dialog.bottom;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom sheet with a title, a message and two buttons (android.R.id.button1 primary,
 * button2 secondary). A button calls its listener, if any, and dismisses.
 */
public class MaterialBottomDialog extends BottomSheetDialogFragment {
    private FragmentManager fragmentManager;
    private CharSequence title;
    private CharSequence message;
    private CharSequence primaryText = "确定";
    private CharSequence secondaryText = "取消";
    private OnButtonClickListener primaryListener;
    private OnButtonClickListener secondaryListener;

    public static MaterialBottomDialog with(FragmentManager fragmentManager) {
        MaterialBottomDialog dialog = new MaterialBottomDialog();
        dialog.fragmentManager = fragmentManager;
        return dialog;
    }

    public MaterialBottomDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public MaterialBottomDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public MaterialBottomDialog setPrimaryText(CharSequence primaryText) {
        this.primaryText = primaryText;
        return this;
    }

    public MaterialBottomDialog setSecondaryText(CharSequence secondaryText) {
        this.secondaryText = secondaryText;
        return this;
    }

    public MaterialBottomDialog setOnPrimaryClickListener(OnButtonClickListener listener) {
        this.primaryListener = listener;
        return this;
    }

    public MaterialBottomDialog setOnSecondaryClickListener(OnButtonClickListener listener) {
        this.secondaryListener = listener;
        return this;
    }

    public void show() {
        show(fragmentManager, "MaterialBottomDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        addText(root, android.R.id.title, title, 18);
        addText(root, android.R.id.message, message, 14);
        addButton(root, android.R.id.button1, primaryText, primaryListener);
        addButton(root, android.R.id.button2, secondaryText, secondaryListener);
        return root;
    }

    private void addText(LinearLayout root, int id, CharSequence text, int size) {
        TextView view = new TextView(getContext());
        view.setId(id);
        view.setText(text);
        view.setTextSize(size);
        root.addView(view);
    }

    private void addButton(LinearLayout root, int id, CharSequence text, final OnButtonClickListener listener) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        root.addView(button);
    }

    public interface OnButtonClickListener {
        void onClick(View view);
    }
}
