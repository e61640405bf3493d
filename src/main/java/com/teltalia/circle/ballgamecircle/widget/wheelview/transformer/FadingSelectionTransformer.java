/*
 * Fades a wheel item's drawable by its distance from the selection: fully opaque at relative
 * position 0, and transparent at distance 1 and beyond.
 */
package com.teltalia.circle.ballgamecircle.widget.wheelview.transformer;

import android.graphics.drawable.Drawable;

import com.teltalia.circle.ballgamecircle.widget.wheelview.WheelView;

public class FadingSelectionTransformer implements WheelSelectionTransformer {
    @Override
    public void transform(Drawable drawable, WheelView.ItemState itemState) {
        // At relative position 0.5, 0.5^2.5 ≈ 0.177, so alpha ≈ 209. Past ±1 the result turns
        // negative and is clamped to 0 below.
        int alpha = (int) (255.0 * (1 - Math.pow(Math.abs(itemState.getRelativePosition()), 2.5)));
        if (alpha > 255) {
            alpha = 255;
        }
        if (alpha < 0) {
            alpha = 0;
        }
        drawable.setAlpha(alpha);
    }
}
