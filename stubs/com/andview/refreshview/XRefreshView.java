/*
 * Imitates the pull-to-refresh container: the last child is the content, and an optional header
 * sits above it at zero height. Touch moves resize that header and track state in shared flags
 * that startRefresh, stopRefresh and the list's scroll listener read.
 */
package com.andview.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * Stand-in for XRefreshView (not served): a pull-to-refresh container around its one content
 * view. Pulling down while the content is at its top moves the header (onHeaderMove) and, past
 * the header's height, starts a refresh on release: onRefresh() then onRefresh(true), until
 * stopRefresh. With setPullLoadEnable(true), a list that reaches its end calls onLoadMore(false)
 * until stopLoadMore, unless setLoadComplete(true) said there is no more.
 */
public class XRefreshView extends LinearLayout {

    private XRefreshViewListener listener;
    private View header;
    private View content;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadComplete;
    private boolean pullLoadEnable;
    private float downY;
    private int offset;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(getChildCount() - 1);
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setCustomHeaderView(View headerView) {
        if (!(headerView instanceof IHeaderCallBack)) {
            throw new RuntimeException("headerView must be implementes IHeaderCallBack!");
        }
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * Empty in this stub, whereas the library keeps the header shown for this many milliseconds
     * after stopRefresh.
     */
    public void setPinnedTime(int pinnedTime) {
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable && content instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) content;
            list.removeOnScrollListener(loadMoreWatcher);
            list.addOnScrollListener(loadMoreWatcher);
        }
    }

    private final RecyclerView.OnScrollListener loadMoreWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                startLoadMore();
            }
        }
    };

    private void startLoadMore() {
        if (pullLoadEnable && !loadingMore && !loadComplete && !refreshing && listener != null) {
            loadingMore = true;
            listener.onLoadMore(false);
        }
    }

    public void stopLoadMore(boolean hideFooter) {
        loadingMore = false;
    }

    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        loadingMore = false;
    }

    public void setMoveForHorizontal(boolean moveForHorizontal) {
    }

    public void enableEmptyView(boolean enable) {
    }

    public void enableReleaseToLoadMore(boolean enable) {
    }

    public void enableRecyclerViewPullUp(boolean enable) {
    }

    public void enablePullUpWhenLoadCompleted(boolean enable) {
    }

    private int headerHeight() {
        return header instanceof IHeaderCallBack ? ((IHeaderCallBack) header).getHeaderHeight() : 120;
    }

    /**
     * Starts a refresh as a full pull would.
     */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        moveHeader(headerHeight());
        if (header instanceof IHeaderCallBack) {
            ((IHeaderCallBack) header).onStateRefreshing();
        }
        if (listener != null) {
            listener.onRefresh();
            listener.onRefresh(true);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        if (header instanceof IHeaderCallBack) {
            ((IHeaderCallBack) header).onStateFinish(true);
        }
        // The header snaps to zero height at once in this stub, where the library scrolls it back
        // with an animation.
        moveHeader(0);
    }

    private void moveHeader(int height) {
        int delta = height - offset;
        offset = height;
        if (header != null) {
            header.getLayoutParams().height = height;
            header.requestLayout();
            if (header instanceof IHeaderCallBack) {
                ((IHeaderCallBack) header).onHeaderMove(height / (double) headerHeight(), height, delta);
            }
        }
    }

    private boolean contentAtTop() {
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop() && contentAtTop()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (refreshing) {
                    return true;
                }
                moveHeader(Math.max(0, (int) ((event.getY() - downY) / 2)));
                if (header instanceof IHeaderCallBack) {
                    if (offset >= headerHeight()) {
                        ((IHeaderCallBack) header).onStateReady();
                    } else {
                        ((IHeaderCallBack) header).onStateNormal();
                    }
                }
                if (listener != null) {
                    listener.onHeaderMove(offset / (double) headerHeight(), offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    if (offset >= headerHeight()) {
                        startRefresh();
                    } else {
                        moveHeader(0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }

        @Override
        public void onHeaderMove(double headerMovePercent, int offsetY) {
        }
    }
}
