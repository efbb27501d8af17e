/*
 * Leaves a gap under each list item and paints it gray across the list's width, inside the list's
 * horizontal padding.
 */
package com.landera.smartlife.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.landera.smartlife.R;

/**
 * 设备设置菜单的分割线：每一项下面一条1dp的灰线
 */
public class ItemDeviceSettingDecoration extends RecyclerView.ItemDecoration {

    private final int height;
    private final Paint paint = new Paint();

    public ItemDeviceSettingDecoration(Context context) {
        // One dp rounded down to whole pixels, with a minimum of 1: density 1.5 gives 1 and
        // density 3 gives 3.
        height = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        paint.setColor(context.getResources().getColor(R.color.gray));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The line spans the parent's padded width rather than the child's, so it stays full
            // width even when an item is narrower.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
        }
    }
}
