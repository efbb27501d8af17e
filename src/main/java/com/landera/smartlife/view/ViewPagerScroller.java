/*
 * Scroller that ignores the duration passed to startScroll and uses scrollDuration instead, 800 ms
 * unless set. initViewPagerScroll installs it as a ViewPager's private mScroller by reflection, so
 * every page scroll runs at that speed.
 */
package com.landera.smartlife.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 让ViewPager翻页慢一些：替换ViewPager里的Scroller，翻页时长固定为scrollDuration
 */
public class ViewPagerScroller extends Scroller {

    private int scrollDuration = 800;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
