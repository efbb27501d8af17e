package com.andview.refreshview;

/**
 * Stand-in for XRefreshView's listener (not served).
 */
public interface XRefreshViewListener {
    void onRefresh();

    void onRefresh(boolean isPullDown);

    void onLoadMore(boolean isSilence);

    void onHeaderMove(double headerMovePercent, int offsetY);
}
