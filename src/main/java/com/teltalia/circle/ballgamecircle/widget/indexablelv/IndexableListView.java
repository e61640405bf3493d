/*
 * A ListView that replaces the system fast-scroll bar with its own strip of section labels along
 * the right edge, taken from the adapter's SectionIndexer. A touch that starts in the strip is
 * taken from the items, and its y is mapped to a section. The list then jumps to that section's
 * first position, and while the finger stays down the label also shows large in the centre.
 * sections() gates everything: with indexing off, a non-indexer adapter or no sections, drawing
 * and touch behave as a plain ListView.
 */
package com.teltalia.circle.ballgamecircle.widget.indexablelv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 右侧带字母索引条的ListView：setFastScrollEnabled(true)后显示索引条，按adapter的SectionIndexer跳转
 */
public class IndexableListView extends ListView {

    private boolean isIndexEnabled;
    /**
     * Set on a down inside the strip and cleared on up or cancel; moves scroll the list only while
     * it is set.
     */
    private boolean isIndexing;//手指在索引条上
    /**
     * -1 until the strip is first touched; after that, the last section chosen.
     */
    private int currentSection = -1;
    private Paint indexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        indexPaint.setColor(Color.GRAY);
        indexPaint.setTextSize(12 * density);
        indexPaint.setTextAlign(Paint.Align.CENTER);
        previewPaint.setTextSize(40 * density);
        previewPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        //用自己的索引条代替系统的快速滚动条
        isIndexEnabled = enabled;
        invalidate();
    }

    /**
     * Returns null rather than an empty array, so callers need only a null check.
     */
    private Object[] sections() {
        if (!isIndexEnabled || !(getAdapter() instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) getAdapter()).getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    /**
     * Width of the strip at the right edge used for both drawing and touch, 24 dp.
     */
    private float barWidth() {
        return 24 * density;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (sections == null) {
            return;
        }
        // Sections share the full height, e.g. 26 labels in 780 px get 30 px each.
        float sectionHeight = (float) getHeight() / sections.length;
        float x = getWidth() - barWidth() / 2;
        for (int i = 0; i < sections.length; i++) {
            indexPaint.setColor(i == currentSection && isIndexing ? Color.BLACK : Color.GRAY);
            // Each label is centred in its slot, with the ascent and descent term placing the
            // baseline for vertical centring.
            canvas.drawText(sections[i].toString(), x, sectionHeight * (i + 0.5f) - (indexPaint.ascent() + indexPaint.descent()) / 2, indexPaint);
        }
        // The centre box shows only while the finger is on the strip.
        if (isIndexing && currentSection >= 0) {
            //屏幕中间显示当前字母
            float size = 80 * density;
            // A semi-transparent black square, 80 dp wide, centred in the view.
            previewPaint.setColor(0x99000000);
            canvas.drawRect((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2, previewPaint);
            previewPaint.setColor(Color.WHITE);
            canvas.drawText(sections[currentSection].toString(), getWidth() / 2f, getHeight() / 2f - (previewPaint.ascent() + previewPaint.descent()) / 2, previewPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //按在索引条上时不交给item
        if (sections() != null && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - barWidth()) {
            // Taking the down here keeps list items from getting a press; the rest of the gesture
            // then comes to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = sections();
        if (sections == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the strip is an ordinary list touch.
                if (ev.getX() < getWidth() - barWidth()) {
                    return super.onTouchEvent(ev);
                }
                isIndexing = true;
                scrollToSection(sections, ev.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isIndexing) {
                    scrollToSection(sections, ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isIndexing) {
                    isIndexing = false;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void scrollToSection(Object[] sections, float y) {
        // Scales y to a section, e.g. y 95 in a 780 px view with 26 sections gives 3. The clamp
        // covers a finger dragged above or below the view.
        int section = (int) (y * sections.length / getHeight());
        currentSection = Math.max(0, Math.min(sections.length - 1, section));
        // Jumps without animation to the adapter's position for that section.
        setSelection(((SectionIndexer) getAdapter()).getPositionForSection(currentSection));
        invalidate();
    }
}
