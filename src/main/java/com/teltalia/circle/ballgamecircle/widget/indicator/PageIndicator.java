/*
 * Contract for a view that follows a ViewPager's pages: it receives the pager's page-change
 * callbacks itself and can pass them on to a listener given through setOnPageChangeListener.
 */
package com.teltalia.circle.ballgamecircle.widget.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
   
   void setViewPager(ViewPager view);
   
   void setViewPager(ViewPager view, int initialPosition);
   
   void setCurrentItem(int item);
   
   void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
   
   void notifyDataSetChanged();
}
