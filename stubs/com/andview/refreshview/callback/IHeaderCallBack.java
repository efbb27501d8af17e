package com.andview.refreshview.callback;

/**
 * Stand-in for XRefreshView's header contract (not served): the refresh states it is told.
 */
public interface IHeaderCallBack {
    void onStateNormal();

    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);

    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    int getHeaderHeight();
}
