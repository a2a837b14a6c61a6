/*
 * A ViewPager that only takes over a horizontal drag when it starts near a screen edge, leaving
 * other drags to its child views. The raw X of ACTION_DOWN is remembered, and on each ACTION_MOVE
 * the direction of travel from that point picks the rule: rightward drags page only from within
 * viewpager_margin of the left edge, leftward drags only from within the same margin of the right
 * edge. Both constructors read the screen width and that margin once.
 */
package com.galvevo.chdhd.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.galvevo.chdhd.R;

public class MyViewPager extends ViewPager {
    private Context context;
    /**
     * Raw screen X of the last ACTION_DOWN; each move measures direction against it, not against
     * the previous move.
     */
    private int lastRawX;
    /**
     * true means the drag stays with the children and this pager returns false for it.
     */
    private boolean willIntercept = true;
    private int width;
    private int viewpager_margin;

    @SuppressWarnings("deprecation")
    public MyViewPager(Context context) {
        super(context);
        this.context = context;
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels; left swipes are tested against its right edge on every page.
        width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        viewpager_margin = context.getResources().getDimensionPixelSize(
                R.dimen.viewpager_margin);
    }
    @SuppressWarnings("deprecation")
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        viewpager_margin = context.getResources().getDimensionPixelSize(
                R.dimen.viewpager_margin);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        boolean result = false;
        switch (arg0.getAction()) {
            // No break here: after the start is recorded the case falls into default, so the
            // ViewPager still receives the down event.
            case MotionEvent.ACTION_DOWN:
                lastRawX = (int) arg0.getRawX();
            default:
                result = super.onInterceptTouchEvent(arg0);
                break;
            case MotionEvent.ACTION_MOVE:
                int curRawX = (int) arg0.getRawX();
                // A zero delta takes the else branch and is handled like a leftward drag.
                int scrollX = curRawX - lastRawX;
                if (scrollX > 0) {
                    getCurrentItem();
                    // 从左边缘开始向右滑动时交给ViewPager处理
                    if (lastRawX < viewpager_margin) {
                        willIntercept = false;
                    } else {
                        willIntercept = true;
                    }
                    if (!willIntercept) {
                        result = super.onInterceptTouchEvent(arg0);
                    }
                } else {
                    int currentItem = getCurrentItem();
                    // Leftward swipe: children keep it unless it started within viewpager_margin
                    // of the right screen edge, on any page, e.g. width 1080, margin 40 means
                    // paging only from x >= 1040.
                    if (lastRawX < width - viewpager_margin) {
                        willIntercept = true;
                    } else {
                        willIntercept = false;
                    }
                    if (!willIntercept) {
                        result = super.onInterceptTouchEvent(arg0);
                    }
                }
                break;
        }
        // false lets the move go on to the child views.
        return result;
    }

    /**
     * Each ACTION_MOVE recomputes this flag before reading it, so a value set here only lasts
     * until the next move.
     */
    public void setTouchIntercept(boolean touchIntercept) {
        this.willIntercept = touchIntercept;
    }
}
