/*
 * A LinearLayoutManager whose layout pass catches IndexOutOfBoundsException and prints it, so
 * RecyclerView's inconsistency error does not crash the app. When that happens, the rest of that
 * layout pass is skipped.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 数据在别处改动后RecyclerView报 Inconsistency detected 时不崩溃的LinearLayoutManager
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
