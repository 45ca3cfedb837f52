package com.renvovo.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Infinite scroll: calls onLoadMore when the last visible row comes within VISIBLE_THRESHOLD rows
 * of the end. Page 0 is the initial load, so the first call gets page 1. A request counts as
 * finished once the item count grows. A shrinking count (a delete) keeps the page counter; a reload
 * from page 0 gets a new listener.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager mbrLayoutManager;
    private int mbrCurrentPage = 0;
    private int mbrPreviousTotalItemCount = 0;
    private boolean mbrLoading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mbrLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = mbrLayoutManager.getItemCount();
        int lastVisibleItemPosition = mbrLayoutManager.findLastVisibleItemPosition();

        if (totalItemCount < mbrPreviousTotalItemCount) {
            mbrPreviousTotalItemCount = totalItemCount;
            mbrLoading = mbrLoading || totalItemCount == 0;
        }
        if (mbrLoading && totalItemCount > mbrPreviousTotalItemCount) {
            mbrLoading = false;
            mbrPreviousTotalItemCount = totalItemCount;
        }
        if (!mbrLoading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            mbrCurrentPage++;
            mbrLoading = true;
            onLoadMore(mbrCurrentPage, totalItemCount, view);
        }
    }

    /**
     * Loads the given page (1 for the first page after the initial load).
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
