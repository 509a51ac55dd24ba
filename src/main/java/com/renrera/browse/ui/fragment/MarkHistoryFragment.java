/*
 * Lists either browsing history or bookmarks for the folder in BrowseActivity.folderId, chosen by
 * the isHistory argument set in newInstance. The list loaded from BrowseDBManager is handed to
 * MarkHistoryAdapter by reference and changed here directly, so each removal or clear is followed
 * by the matching adapter notify call. A tap sends the item's URL to BrowseActivity by broadcast
 * and finishes the host activity. A long press deletes one entry after confirmation, and clear(),
 * called through the Clearable interface, deletes all entries for the folder.
 */
package com.renrera.browse.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrera.browse.R;
import com.renrera.browse.database.BrowseDBManager;
import com.renrera.browse.model.BrowseItem;
import com.renrera.browse.ui.activity.BrowseActivity;
import com.renrera.browse.ui.activity.MarkHistoryActivity;
import com.renrera.browse.ui.adapter.MarkHistoryAdapter;
import com.renrera.dialog.utils.DialogHelper;
import com.cn.baselib.ui.BaseFragment;
import com.cn.baselib.ui.BaseRecyclerAdapter;

import java.util.List;

public class MarkHistoryFragment extends BaseFragment implements MarkHistoryActivity.Clearable {
    private RecyclerView recyclerView;
    private MarkHistoryAdapter adapter;
    private List<? extends BrowseItem> histories;
    private boolean isHistory = true;

    public static MarkHistoryFragment newInstance(boolean isHistory) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHistory", isHistory);
        MarkHistoryFragment fragment = new MarkHistoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.browse_fragment_mark_history;
    }

    @Override
    protected void initViews(View v, Bundle s) {
        recyclerView = (RecyclerView) findView(v, R.id.recyclerView_mark_history);
        // isHistory must be read before loadHistories, which picks the history or bookmark query
        // from it; a missing key defaults to history.
        isHistory = getArguments().getBoolean("isHistory", true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadHistories();
        // The adapter keeps this same list instance, so the list must be loaded first.
        adapter = new MarkHistoryAdapter(getContext(), histories, isHistory);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                confirmDelete(position);
            }
        });
        adapter.setEmptyView(v.findViewById(R.id.emptyView_mark_history));
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String url = histories.get(position).getUrl();
                BrowseActivity.sendSearchBroadcast(getActivity(), url);
                getActivity().finish();
            }
        });
    }

    private void confirmDelete(final int position) {
        DialogHelper.showConfirm(getActivity(), "确定删除该条记录？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int itemId = histories.get(position).getId();
                if (isHistory) {
                    BrowseDBManager.getInstance().deleteHistory(itemId);
                } else {
                    BrowseDBManager.getInstance().deleteBookmark(itemId);

                }
                // The database row is deleted first, then the shared list entry; with five rows
                // and position 2 removed, the range update covers positions 2 and 3, the two rows
                // that moved up.
                histories.remove(position);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, histories.size() - position);
            }
        });
    }

    private void loadHistories() {
        if (isHistory) {
            histories = BrowseDBManager.getInstance().getHistory(BrowseActivity.folderId);
        } else {
            histories = BrowseDBManager.getInstance().getBookmarks(BrowseActivity.folderId);
        }
    }

    private void clearHistories() {
        histories.clear();
        if (isHistory) {
            BrowseDBManager.getInstance().deleteAllHistory(BrowseActivity.folderId);
        } else {
            BrowseDBManager.getInstance().deleteAllBookmarks(BrowseActivity.folderId);
        }
        // A full refresh makes the adapter query its count again, which shows the empty view for
        // the now-empty list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clear() {
        DialogHelper.showConfirm(getActivity(), "确认删除所有记录？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearHistories();
            }
        });
    }
}
