/*
 * Shows a list of browse items as text rows in a RecyclerView, one row per item of the list passed
 * to the constructor. onCreateViewHolder and onBindViewHolder delegate to createHistoryHolder and
 * bindHistoryItem. getItemCount both returns the size and shows or hides the base class's empty
 * view, so the caller must follow every change to the list it passed in with a matching notify
 * call.
 */
package com.renrera.browse.ui.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrera.browse.R;
import com.renrera.browse.model.BrowseItem;
import com.cn.baselib.ui.BaseRecyclerAdapter;

import java.util.List;

public class MarkHistoryAdapter extends BaseRecyclerAdapter {
    private boolean isHistory;
    /**
     * Held by reference, not copied, so changes the owner makes to this list show up on the next
     * bind or count.
     */
    private List<? extends BrowseItem> items;

    public MarkHistoryAdapter(Context context, List<? extends BrowseItem> items, boolean isHistory) {
        super(context);
        this.items = items;
        this.isHistory = isHistory;
    }

    public void bindHistoryItem(MarkHistoryViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.contentView.setText(items.get(position).getTitle());
    }

    public MarkHistoryViewHolder createHistoryHolder(ViewGroup parent, int viewType) {
        return new MarkHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.browse_item_history_mark, parent, false));
    }

    @Override
    public int getItemCount() {
        // Runs on every count query, so after notifyDataSetChanged on an emptied list the empty
        // view becomes visible; with no empty view set, neither branch runs.
        if (emptyView != null && items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (emptyView != null && items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHistoryItem((MarkHistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryHolder(parent, viewType);
    }

    static class MarkHistoryViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView iconView;
        private TextView contentView;

        MarkHistoryViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.imv_icon_mark);
            contentView = view.findViewById(R.id.tv_content_mark);
        }
    }

}
