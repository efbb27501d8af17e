/*
 * Pull-to-refresh header with a single text line. The refresh library calls the IHeaderCallBack
 * state methods, and the label follows the normal, ready, refreshing and finished states.
 */
package com.landera.smartlife.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * 下拉刷新的头部，用文字显示刷新状态
 */
public class HeaderView extends LinearLayout implements IHeaderCallBack {

    private final TextView tvState;

    public HeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        tvState = new TextView(context);
        tvState.setText("下拉刷新");
        addView(tvState);
    }

    @Override
    public void onStateNormal() {
        tvState.setText("下拉刷新");
    }

    @Override
    public void onStateReady() {
        tvState.setText("松开刷新");
    }

    @Override
    public void onStateRefreshing() {
        tvState.setText("正在刷新...");
    }

    @Override
    public void onStateFinish(boolean success) {
        tvState.setText(success ? "刷新完成" : "刷新失败");
    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
    }

    @Override
    public int getHeaderHeight() {
        // A fixed 60dp converted to pixels, for example 180 px at density 3.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }
}
