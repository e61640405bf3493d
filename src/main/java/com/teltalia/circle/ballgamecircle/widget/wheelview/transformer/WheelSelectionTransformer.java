/*
 * Hook that restyles a wheel item's drawable from its state, as the fading transformer does with
 * alpha.
 */
package com.teltalia.circle.ballgamecircle.widget.wheelview.transformer;

import android.graphics.drawable.Drawable;

import com.teltalia.circle.ballgamecircle.widget.wheelview.WheelView;

public interface WheelSelectionTransformer {
    public void transform(Drawable drawable, WheelView.ItemState itemState);
}
