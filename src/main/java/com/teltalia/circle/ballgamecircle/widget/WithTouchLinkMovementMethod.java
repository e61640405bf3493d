/*
 * Hands each touch gesture to the WithTouchClickSpan under the finger, then lets
 * LinkMovementMethod handle clicks as usual. The span is found once, on the down event, and kept
 * in pressedSpan until up or cancel. It keeps getting the gesture's events even if the finger
 * moves off it.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 把触摸事件先交给手指下的WithTouchClickSpan，再按LinkMovementMethod处理点击
 */
public class WithTouchLinkMovementMethod extends LinkMovementMethod {

    /**
     * One shared instance, created on first use; pressedSpan is therefore shared by every TextView
     * that uses it.
     */
    private static WithTouchLinkMovementMethod sInstance;

    private WithTouchClickSpan pressedSpan;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new WithTouchLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // Converts view coordinates to text layout coordinates by subtracting padding and
            // adding scroll.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            WithTouchClickSpan[] spans = buffer.getSpans(off, off, WithTouchClickSpan.class);
            // If several spans overlap, only the first one returned gets the events.
            pressedSpan = spans.length > 0 ? spans[0] : null;
        }
        if (pressedSpan != null) {
            pressedSpan.onTouch(widget, event);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                pressedSpan = null;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
