/*
 * Spinner view that draws a quarter arc around centred text. Each draw advances the arc one step
 * and schedules the next redraw about 16 ms later, so it keeps turning while it is drawn. max sets
 * how many frames make one full turn. The colour setters take colour resource ids, not colour
 * values.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片加载时转动的环形进度，max为转一圈的帧数
 */
public class LoadingCircleView extends View {

    private int max = 100;
    private int step;
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgressColor(int colorResId) {
        progressPaint.setColor(ContextCompat.getColor(getContext(), colorResId));
        invalidate();
    }

    public void setTextColor(int colorResId) {
        textPaint.setColor(ContextCompat.getColor(getContext(), colorResId));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = progressPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - stroke;
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        // The start angle is 360*step/max minus 90, so step 0 begins at twelve o'clock; with max
        // 100, step 25 starts at three o'clock.
        canvas.drawArc(oval, 360f * step / max - 90, 90, false, progressPaint);
        // Shifting the baseline by half of ascent plus descent centres the glyphs vertically: an
        // ascent of -11 and a descent of 3 move it down 4px.
        canvas.drawText("加载中", getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        //显示期间一直转动，隐藏后不再绘制也就停止
        step = (step + 1) % max;
        postInvalidateDelayed(16);
    }
}
