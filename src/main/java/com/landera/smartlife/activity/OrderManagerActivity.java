/*
 * Shows a placeholder screen whose header text comes from the intent's title extra and whose info
 * line is that title after a fixed prefix. The pull-down on its XRefreshView loads nothing and
 * only ends the refresh after one second.
 */
package com.landera.smartlife.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.landera.smartlife.R;
import com.landera.smartlife.view.HeaderView;

public class OrderManagerActivity extends AppCompatActivity {
    private XRefreshView xRefreshView;
    private TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manager);
        initView();
        // getStringExtra returns null when the extra is missing; the header then shows empty text,
        // while the concatenation below writes the word null.
        String title = getIntent().getStringExtra("title");
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        tvInfo = findViewById(R.id.tv_info);
        tvInfo.setText("暂无" + title);
    }

    private void initView() {
        xRefreshView = findViewById(R.id.xRefreshView);
        //设置下拉刷新的样式
        HeaderView headerView = new HeaderView(this);
        xRefreshView.setCustomHeaderView(headerView);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                super.onRefresh();
                /**
                 * 1s后，关闭刷新
                 */
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xRefreshView.stopRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
                super.onHeaderMove(headerMovePercent, offsetY);
                // Below 0.55 header movement the refresh is stopped at once, as on the
                // unlock-record screen.
                if (headerMovePercent < 0.55) {
                    xRefreshView.stopRefresh();
                }
            }
        });
    }

    /**
     * @param view 控件的注册监听方法,在布局中设置的
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back: //返回
                finish();
                break;
        }
    }
}
