/*
 * Hook that receives a wheel item's state and its Rect, so implementations can move or resize the
 * item.
 */
package com.teltalia.circle.ballgamecircle.widget.wheelview.transformer;

import android.graphics.Rect;

import com.teltalia.circle.ballgamecircle.widget.wheelview.WheelView;

public interface WheelItemTransformer {
    void transform(WheelView.ItemState itemState, Rect itemRect);
}
