/*
 * Colour wheel view: a sweep-gradient ring surrounds a centre disc whose left half shows the
 * starting colour and right half the colour under the finger. Touches outside the disc map their
 * angle to a colour through colorAtAngle, which follows the same gradient as the ring. Lifting the
 * finger reports the current colour to the listener. setOldCenterColor sets both halves, so a lift
 * without any pick reports the starting colour.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 色环选色：手指在色环上选色，中间圆左半边是原来的颜色、右半边是选中的颜色，抬起手指即选定
 */
public class ColorPicker extends View {

    /**
     * Red appears at both ends so the gradient closes seamlessly at the start angle; colorAtAngle
     * relies on these six segments.
     */
    private static final int[] COLORS = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
            Color.GREEN, Color.YELLOW, Color.RED};

    private Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF centerRect = new RectF();
    private int oldCenterColor = Color.BLACK;
    private int color = Color.BLACK;
    private OnColorSelectedListener onColorSelectedListener;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheelPaint.setStyle(Paint.Style.STROKE);
        // Ring thickness is 24dp; wheelRadius subtracts it so the stroke stays inside the view.
        wheelPaint.setStrokeWidth(24 * getResources().getDisplayMetrics().density);
    }

    public void setOldCenterColor(int color) {
        oldCenterColor = color;
        this.color = color;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 200dp square, limited by the parent's measure specs.
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The shader is rebuilt on each size change so its centre follows the view centre.
        wheelPaint.setShader(new SweepGradient(w / 2f, h / 2f, COLORS, null));
    }

    private float wheelRadius() {
        // Radius of the stroke's centre line: a 400px view with a 48px stroke gives (400-48)/2 =
        // 176, so the stroke's outer edge reaches 200.
        return (Math.min(getWidth(), getHeight()) - wheelPaint.getStrokeWidth()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = wheelRadius();
        canvas.drawCircle(cx, cy, r, wheelPaint);
        // The disc has half the ring radius (88px in the example above); onTouchEvent uses the
        // same value as its cutoff.
        float centerRadius = r / 2;
        centerRect.set(cx - centerRadius, cy - centerRadius, cx + centerRadius, cy + centerRadius);
        centerPaint.setColor(oldCenterColor);
        // Starting at 90° (bottom) and sweeping 180° clockwise covers the left half; the next arc
        // starts at 270° (top) and covers the right half.
        canvas.drawArc(centerRect, 90, 180, true, centerPaint);
        centerPaint.setColor(color);
        canvas.drawArc(centerRect, 270, 180, true, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - getWidth() / 2f;
        float y = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Touches inside the disc leave the colour unchanged; anything beyond it, even
                // outside the ring, picks a colour by angle.
                if (Math.hypot(x, y) > wheelRadius() / 2) {
                    // atan2 returns -π..π from the positive x axis. Screen y grows downward, so
                    // positive angles run clockwise, as the sweep gradient does.
                    color = colorAtAngle((float) Math.atan2(y, x));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (onColorSelectedListener != null) {
                    onColorSelectedListener.onColorSelected(color);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 与SweepGradient一致：从x轴正方向顺时针在COLORS间插值
     */
    private static int colorAtAngle(float angle) {
        // Converts the angle to a fraction of a turn; negative fractions are shifted into 0..1.
        float unit = (float) (angle / (2 * Math.PI));
        if (unit < 0) {
            unit += 1;
        }
        // Finds the position among the six segments. π/2 (straight below the centre) gives unit
        // 0.25 and p 1.5, so i is 1 and f is 0.5, blending MAGENTA and BLUE into rgb(128, 0, 255).
        float p = unit * (COLORS.length - 1);
        int i = (int) p;
        // Reached only when unit rounds up to 1; returning the last colour keeps i+1 inside the
        // array.
        if (i >= COLORS.length - 1) {
            return COLORS[COLORS.length - 1];
        }
        float f = p - i;
        int c0 = COLORS[i];
        int c1 = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(c0) + (Color.red(c1) - Color.red(c0)) * f),
                Math.round(Color.green(c0) + (Color.green(c1) - Color.green(c0)) * f),
                Math.round(Color.blue(c0) + (Color.blue(c1) - Color.blue(c0)) * f));
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
