/*
 * Swipe-to-reveal list row. The content is stacked over a menu pinned to the end, and moving the
 * content's translationX left by up to the menu width uncovers the menu. OnSwipeItemTouchListener
 * picks the row under ACTION_DOWN and takes over horizontal drags. It moves that row with the
 * finger and, on release, snaps it open or closed. It remembers the one open row so that row
 * closes when another is touched.
 */
package com.landera.smartlife.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 可左滑的列表项：第一个子View是内容，第二个子View是右侧的菜单（删除按钮），
 * 内容左滑超过菜单宽度一半时停在打开位置，露出菜单
 */
public class SwipeItemLayout extends FrameLayout {

    private View content;
    private View menu;

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content must be the first child and the menu the second; with fewer than two
        // children, menu is null and the next line throws.
        content = getChildAt(0);
        menu = getChildAt(1);
        ((LayoutParams) menu.getLayoutParams()).gravity = Gravity.END;
        // 内容画在菜单上面，盖住菜单
        bringChildToFront(content);
    }

    private void setOffset(float offset) {
        // Clamps the offset to the range [-menu width, 0], so dragging right from closed, or left
        // past the menu, stops at the ends.
        content.setTranslationX(Math.max(-menu.getWidth(), Math.min(0, offset)));
    }

    public void open() {
        setOffset(-menu.getWidth());
    }

    public void close() {
        setOffset(0);
    }

    /**
     * 给RecyclerView用的触摸监听：横向拖动时滑开或关上手指下的那一项，按下别处时关上已打开的项
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        private SwipeItemLayout touched;
        private SwipeItemLayout opened;
        private float downX;
        private float downY;
        private float startOffset;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    View child = rv.findChildViewUnder(downX, downY);
                    touched = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    // Touching any other row, or empty space, closes the open row.
                    if (opened != null && opened != touched) {
                        opened.close();
                        opened = null;
                    }
                    // Starting from the current translation lets a drag on an already open row
                    // continue from its open position.
                    startOffset = touched == null ? 0 : touched.content.getTranslationX();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - downX;
                    // The gesture is claimed only over a row, and only once the horizontal move
                    // passes touch slop and is larger than the vertical move; otherwise the list
                    // scrolls as usual.
                    return touched != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY);
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (touched == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    touched.setOffset(startOffset + e.getX() - downX);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Snap rule: with a 200 px menu, a release at -120 opens the row (120 > 100)
                    // and a release at -80 closes it.
                    if (-touched.content.getTranslationX() > touched.menu.getWidth() / 2f) {
                        touched.open();
                        opened = touched;
                    } else {
                        touched.close();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
