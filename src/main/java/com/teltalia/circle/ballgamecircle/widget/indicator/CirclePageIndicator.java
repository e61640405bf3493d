/*
 * Draws one outlined dot per ViewPager page, plus a filled dot that slides between them as pages
 * scroll. setViewPager registers this view as the pager's page change listener and drops its
 * registration on any previous pager. Scroll and select events update currentPage and pageOffset,
 * redraw, and then pass on to the listener set with setOnPageChangeListener. setCurrentItem needs
 * setViewPager to have been called first.
 */
package com.teltalia.circle.ballgamecircle.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager下方的圆点指示器，当前页为实心点
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private ViewPager viewPager;
    /**
     * Optional listener that receives each page event after the indicator has handled it.
     */
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    /**
     * Fraction from 0 to 1 of the way from currentPage to the next page.
     */
    private float pageOffset;
    private float radius;
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp; dot centres are spaced three radii apart.
        radius = 3 * getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GRAY);
        fillPaint.setColor(Color.GRAY);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // The page count may differ, so the width is measured again.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Call after the adapter's page count changes so the size and dots follow it.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // Each page takes three radii of width, e.g. 5 pages at radius 9 px need 135 px plus
        // padding; the height is one dot plus 1 px.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 3 * radius);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float distance = 3 * radius;//两个圆心的距离
        // Centres the row: with 5 pages and 27 px spacing, the outer centres span 108 px, so the
        // first sits 54 px left of the middle.
        float left = (getWidth() - (count - 1) * distance) / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * distance, cy, radius, strokePaint);
        }
        if (count > 0) {
            // Moves continuously, e.g. page 1 with offset 0.5 lands halfway between dots 1 and 2.
            canvas.drawCircle(left + (currentPage + pageOffset) * distance, cy, radius, fillPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Clears the fraction so the dot sits exactly on the selected page.
        pageOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
