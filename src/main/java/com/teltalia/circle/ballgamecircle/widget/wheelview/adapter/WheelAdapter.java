/*
 * Supplies the wheel's item count and the drawable shown at each position.
 */
package com.teltalia.circle.ballgamecircle.widget.wheelview.adapter;

import android.graphics.drawable.Drawable;

public interface WheelAdapter {

    int getCount();

    Drawable getDrawable(int position);
}
