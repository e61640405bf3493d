/*
 * A ViewPager that, once startAutoScroll is called, advances one page every interval milliseconds
 * and wraps from the last page to the first. A touch pauses the timer on down and restarts it on
 * up or cancel. In cycle border mode, dragging outward from the first or last page jumps to the
 * other end. The constructor uses reflection to swap ViewPager's private scroller for
 * DurationScroller, so page animations can be stretched by a factor. If that swap fails, scrolling
 * keeps the default speed and setAutoScrollDurationFactor does nothing.
 */
package com.teltalia.circle.ballgamecircle.widget.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的ViewPager（广告/背景图）
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int SLIDE_BORDER_MODE_CYCLE = 1;//在首页/末页继续滑动时跳到另一头

    /**
     * Milliseconds between automatic page changes.
     */
    private long interval = 1500;
    /**
     * Whether the jump between the last and first page is animated.
     */
    private boolean isBorderAnimation = true;
    /**
     * Zero by default; only SLIDE_BORDER_MODE_CYCLE changes drag behaviour.
     */
    private int slideBorderMode;
    private boolean isAutoScroll;
    private float downX;
    private DurationScroller scroller;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one page nothing moves, but the task still reschedules itself.
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next >= getAdapter().getCount()) {
                    // Wraps to the start, e.g. with 3 pages the order is 0, 1, 2, 0.
                    setCurrentItem(0, isBorderAnimation);
                } else {
                    setCurrentItem(next, true);
                }
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        //替换ViewPager的Scroller，以便按因子调整滚动时长
        try {
            // Reads the private fields by name; reusing ViewPager's own interpolator keeps the
            // animation curve unchanged.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller = new DurationScroller(context, (Interpolator) interpolator.get(null));
            field.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setBorderAnimation(boolean isBorderAnimation) {
        this.isBorderAnimation = isBorderAnimation;
    }

    public void setAutoScrollDurationFactor(double factor) {
        if (scroller != null) {
            // E.g. factor 2 doubles each scroll's duration and 0.5 halves it.
            scroller.factor = factor;
        }
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        // Removing the task first keeps repeated calls from queueing two timers.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //手指按住时暂停轮播
                removeCallbacks(scrollTask);
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE && getAdapter() != null && getAdapter().getCount() > 1) {
                    int last = getAdapter().getCount() - 1;
                    // A positive dx means dragging right, past the first page.
                    if (getCurrentItem() == 0 && ev.getX() - downX > 0) {
                        setCurrentItem(last, isBorderAnimation);
                    } else if (getCurrentItem() == last && ev.getX() - downX < 0) {
                        setCurrentItem(0, isBorderAnimation);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isAutoScroll) {
                    // Resumes only once startAutoScroll has been called.
                    postDelayed(scrollTask, interval);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating task so it does not keep posting after the view leaves the window.
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    private static class DurationScroller extends Scroller {
        private double factor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration is scaled and truncated to int, e.g. 600 ms with factor 1.5 becomes 900
            // ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
