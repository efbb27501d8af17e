/*
 * Reserves a dividerWidth gap at the right and bottom of every item and fills those gaps with the
 * paint color, which draws grid lines between cells.
 */
package com.landera.smartlife.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表或网格的分割线：每一项的右边和下边各画一条宽为dividerWidth的线
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int dividerWidth;
    private final Paint paint = new Paint();

    public GridDividerItemDecoration(int dividerWidth, int color) {
        // Widths below 1 are raised to 1 pixel.
        this.dividerWidth = Math.max(1, dividerWidth);
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, dividerWidth, dividerWidth);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bottom bar runs dividerWidth past the child's right edge to fill the corner
            // where both gaps meet; with width 2 and a child spanning 0 to 100, it covers x 0 to
            // 102.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + dividerWidth, child.getBottom() + dividerWidth, paint);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + dividerWidth, child.getBottom(), paint);
        }
    }
}
