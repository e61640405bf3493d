/*
 * A five-row wheel that picks one string by vertical drag. Each touch move adds to a sub-row
 * offset, and whenever the offset passes half a row it rolls over into the selected index. onDraw
 * paints the rows around that index, shifted by the offset. The middle row, between two gray
 * lines, is the selection. selecting fires each time the index changes mid-drag, and endSelect
 * fires once on release or cancel, after the offset snaps back to zero. setData resets to index 0,
 * and setDefault jumps to an index; neither notifies the listener.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 上下拖动选择的滚轮（国家/省/市），中间一行为选中项，松手时对齐并回调endSelect
 */
public class VerticalWheelView extends View {

    private static final int SHOW_COUNT = 5;//同时显示的行数

    /**
     * Replaced, not copied, by setData. When it is empty, touches fall through to View and nothing
     * is drawn.
     */
    private ArrayList<String> data = new ArrayList<>();
    private int selected;
    /**
     * Kept between minus and plus half a row by onTouchEvent. A positive value shifts the text
     * down, toward earlier items.
     */
    private float offset;//拖动中未满一行的偏移
    private float lastY;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    private OnSelectListener onSelectListener;

    public VerticalWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        linePaint.setColor(Color.LTGRAY);
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    public void setDefault(int index) {
        selected = index;
        offset = 0;
        invalidate();
    }

    public String getSelectedText() {
        return data.isEmpty() ? "" : data.get(selected);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Each row is one fifth of the view height, e.g. a 200 px view gives 40 px rows; it is zero
     * before layout.
     */
    private float itemHeight() {
        return getHeight() / (float) SHOW_COUNT;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking the drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                int before = selected;
                float half = itemHeight() / 2;
                // Dragging up past half a row steps to the next item and adds one row back to the
                // offset. With 40 px rows, an offset of -50 moves one item and leaves -10.
                while (offset < -half && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight();
                }
                while (offset > half && selected > 0) {
                    selected--;
                    offset -= itemHeight();
                }
                // At either end of the list the loops stop early, so this clamp keeps the text
                // from drifting more than half a row.
                offset = Math.max(-half, Math.min(half, offset));
                // Reports only when this move actually changed the index.
                if (before != selected && onSelectListener != null) {
                    onSelectListener.selecting(selected, data.get(selected));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps straight back to the selected row, with no animation.
                offset = 0;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.endSelect(selected, data.get(selected));
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        // Ascent is negative, so half of ascent plus descent shifts the baseline to centre the
        // text vertically on y.
        float textOffset = (textPaint.ascent() + textPaint.descent()) / 2;
        // Draws the five visible rows plus one extra on each side, so rows sliding in with the
        // offset already have text. The range is clamped to the list bounds.
        for (int i = Math.max(0, selected - SHOW_COUNT / 2 - 1); i <= Math.min(data.size() - 1, selected + SHOW_COUNT / 2 + 1); i++) {
            // Rows are placed relative to the selection, e.g. selected 3 and i 5 gives centerY
            // plus two rows plus the offset.
            float y = centerY + (i - selected) * itemHeight + offset;
            //离中间越远越淡
            float distance = Math.min(1f, Math.abs(y - centerY) / (centerY + 1));
            textPaint.setColor(i == selected ? Color.BLACK : Color.GRAY);
            // Alpha falls from 255 at the centre to 76 half the height away. It is set after
            // setColor because setColor also resets alpha.
            textPaint.setAlpha((int) (255 * (1 - distance * 0.7f)));
            canvas.drawText(data.get(i), getWidth() / 2f, y - textOffset, textPaint);
        }
    }

    /**
     * Both callbacks get the list index and its text.
     */
    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }
}
