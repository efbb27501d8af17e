/*
 * Decorates the lock log list with date bands. getItemOffsets opens a band above each group-start
 * row, and onDrawOver paints the band and the callback's date into that space. Group starts are
 * read from the SectionBean tag on each row view. The datas list only limits which adapter
 * positions qualify, so setDatas needs the same list the adapter shows.
 */
package com.landera.smartlife.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.landera.smartlife.adapter.ShowLockLogsAdapter;
import com.landera.smartlife.bean.LockLogs;

import java.util.ArrayList;
import java.util.List;

/**
 * 开锁记录的日期头：每组第一条（ShowLockLogsAdapter标记的isGroupStart）上面留出height高的位置，
 * 画上callBack给出的日期
 */
public class StickyHeaderDecoraton extends RecyclerView.ItemDecoration {

    private final int height;
    private final MyLockLogsDecoration.DecorationCallBack callBack;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<LockLogs.OpenDoorInfo> datas = new ArrayList<>();

    public StickyHeaderDecoraton(int height, MyLockLogsDecoration.DecorationCallBack callBack) {
        this.height = height;
        this.callBack = callBack;
        background.setColor(Color.LTGRAY);
        text.setColor(Color.DKGRAY);
        // Text height is 60% of the band, for example 36 px for a 60 px band.
        text.setTextSize(height * 0.6f);
    }

    public void setDatas(List<LockLogs.OpenDoorInfo> datas) {
        this.datas = datas;
    }

    private boolean isGroupStart(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION (-1) and any position past the end of datas fail this check, so those rows
        // get no band.
        return position >= 0 && position < datas.size() && view.getTag() instanceof ShowLockLogsAdapter.SectionBean
                && ((ShowLockLogsAdapter.SectionBean) view.getTag()).isGroupStart;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, isGroupStart(view, parent) ? height : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isGroupStart(child, parent)) {
                // The band fills the offset reserved above the child: for a child top of 100 and a
                // height of 60, it covers 40 to 100.
                int top = child.getTop() - height;
                c.drawRect(parent.getLeft(), top, parent.getRight(), child.getTop(), background);
                // The baseline sits a quarter of the band above the child, at 85 in that example,
                // with a 16 px left margin.
                c.drawText(callBack.getDate(parent.getChildAdapterPosition(child)), 16, child.getTop() - height * 0.25f, text);
            }
        }
    }
}
