package com.brinevik.mbank.app.android.activity.donut;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView scroll listener that calls {@link #onBottom()} when a scroll ends with the last
 * item visible (the lists load their next page there).
 */
public class OnRcvScrollListener extends RecyclerView.OnScrollListener implements OnBottomListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Checked only when scrolling stops, so one fling calls onBottom() at most once.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Other layout managers and an empty list never report a bottom.
        if (!(manager instanceof LinearLayoutManager) || manager.getItemCount() == 0) {
            return;
        }
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        if (last >= manager.getItemCount() - 1) {
            onBottom();
        }
    }

    /**
     * Does nothing here; subclasses put their next-page load in it.
     */
    @Override
    public void onBottom() {
    }
}
