/*
 * Text view that draws a filled circle behind its centred text, for numeric badges. The circle
 * colour starts as red and is changed through setBackgroundColor.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 圆形背景的数字角标（未读数、排名）
 */
public class CircleTextView extends TextView {

    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        circlePaint.setColor(Color.RED);
    }

    /**
     * 背景色画成圆，而不是整块矩形
     */
    @Override
    public void setBackgroundColor(int color) {
        // Recolours only the circle paint; the view's own background is left untouched.
        circlePaint.setColor(color);
        invalidate();
    }

    public void setNotifiText(int count) {
        setText(String.valueOf(count));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses the largest centred circle that fits: a 40x30 view gets radius 15 at (20, 15). It
        // is drawn before super.onDraw so the text lands on top.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        super.onDraw(canvas);
    }
}
