/*
 * Find-in-page bar that inflates its own layout and passes keyword edits and button clicks to one
 * FinderListener. The listener does the searching and writes the result back through
 * setMatchesNumber. The listener is optional: without one, typing and the previous and next
 * buttons do nothing, but close still hides the bar.
 */
package com.renrera.browse.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrera.browse.R;

/**
 * In-page finder: keyword field, match counter, previous, next and close buttons.
 */
public class FinderBar extends LinearLayout implements View.OnClickListener {
    /**
     * Exposed through getEtKeyWords so callers can read, clear or focus the field.
     */
    private EditText etKeyWords;
    private TextView matchesView;
    /**
     * Only one listener at a time; setFinderListener replaces it, and null turns forwarding off.
     */
    private FinderListener finderListener;

    /**
     * This two-argument constructor is the one the layout inflater calls when the bar is declared
     * in XML.
     */
    public FinderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with attachToRoot true makes the layout's views children of this bar, which
        // the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.browse_widget_finder_bar, this, true);
        etKeyWords = findViewById(R.id.et_keywords_finder);
        matchesView = findViewById(R.id.tv_matches_finder);
        findViewById(R.id.btn_previous_finder).setOnClickListener(this);
        findViewById(R.id.btn_next_finder).setOnClickListener(this);
        findViewById(R.id.btn_close_finder).setOnClickListener(this);
        etKeyWords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including deleting down to an empty field, and passes the
                // whole current text.
                if (finderListener != null) {
                    finderListener.onKeywordChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setFinderListener(FinderListener finderListener) {
        this.finderListener = finderListener;
    }

    public EditText getEtKeyWords() {
        return etKeyWords;
    }

    /**
     * Shows "current/total"; "0/0" when nothing matches.
     */
    public void setMatchesNumber(int current, int total) {
        // Shows current as given, with no conversion: (2, 5) shows "2/5", and (3, 0) is forced to
        // "0/0".
        matchesView.setText((total == 0 ? 0 : current) + "/" + total);
    }

    public void close() {
        // Hides the bar before notifying. It runs even if the bar is already hidden, so onClose
        // can fire more than once.
        setVisibility(GONE);
        if (finderListener != null) {
            finderListener.onClose();
        }
    }

    @Override
    public void onClick(View v) {
        // Close is checked before the listener null check, so the bar can be hidden without a
        // listener.
        if (v.getId() == R.id.btn_close_finder) {
            close();
        } else if (finderListener != null) {
            if (v.getId() == R.id.btn_next_finder) {
                finderListener.onNext();
            } else {
                finderListener.onPrevious();
            }
        }
    }

    public interface FinderListener {
        void onNext();

        void onPrevious();

        void onKeywordChanged(CharSequence text);

        void onClose();
    }
}
