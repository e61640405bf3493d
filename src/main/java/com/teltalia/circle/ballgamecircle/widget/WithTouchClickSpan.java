/*
 * A ClickableSpan that also receives the raw touch events that WithTouchLinkMovementMethod routes
 * to it.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

/**
 * 能收到触摸事件的ClickableSpan（按下时可改变样式），配合WithTouchLinkMovementMethod使用
 */
public abstract class WithTouchClickSpan extends ClickableSpan {

    public abstract void onTouch(View widget, MotionEvent event);
}
