/*
 * Vertical picker made from a ScrollView over a column of equal-height TextViews. setItems adds
 * offset empty rows above and below the items, so scrolling to index * itemHeight centers that
 * item in a window of 2 * offset + 1 rows. onScrollChanged maps each scroll position to the
 * nearest item, and select recolors the old and new rows and reports the choice. setOffset has to
 * come before setItems, because offset fixes both the padding rows and each item's child index.
 */
package com.landera.smartlife.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：上下各留offset个空白项，滚动停在哪一项就选中哪一项，点一项也选中它
 */
public class WheelView extends ScrollView {

    private final LinearLayout views;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int itemHeight;
    /**
     * -1 means nothing has been chosen yet.
     */
    private int selectedIndex = -1;
    private OnWheelViewListener onWheelViewListener;

    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        // 40dp per row, for example 120 px at density 3.
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(item(""));
        }
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            TextView tv = item(list.get(i));
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSeletion(index);
                }
            });
            views.addView(tv);
        }
        for (int i = 0; i < offset; i++) {
            views.addView(item(""));
        }
        setMinimumHeight(itemHeight * (offset * 2 + 1));
    }

    private TextView item(String text) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextColor(Color.GRAY);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        return tv;
    }

    public void setSeletion(int position) {
        scrollTo(0, position * itemHeight);
        // scrollTo can already select the same index through onScrollChanged; the equality check
        // in select then stops this call from firing the listener a second time.
        select(position);
    }

    private void select(int index) {
        // Out-of-range indexes are ignored, and so is reselecting the current item, so the
        // listener fires only on a real change.
        if (index < 0 || index >= items.size() || index == selectedIndex) {
            return;
        }
        if (selectedIndex >= 0) {
            ((TextView) views.getChildAt(selectedIndex + offset)).setTextColor(Color.GRAY);
        }
        selectedIndex = index;
        ((TextView) views.getChildAt(index + offset)).setTextColor(Color.BLACK);
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(index, items.get(index));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounding picks the nearest row: with 120 px rows, a scroll of 250 gives 2.08, so item 2
        // is selected.
        select(Math.round(t / (float) itemHeight));
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }
}
