package com.fennora.sdk.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Watches a list and reports each time its last item scrolls into view. It registers itself on
 * the list given to the constructor.
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True while the last item is on screen, so one arrival is reported once.
     */
    private boolean atEnd = false;

    public LoadMoreScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager) || layoutManager.getItemCount() == 0) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        boolean lastShown = lastVisible == layoutManager.getItemCount() - 1;
        if (lastShown && !atEnd && (dx > 0 || dy > 0)) {
            atEnd = true;
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        } else if (!lastShown) {
            atEnd = false;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
