/*
 * Text view that classifies its line count after each layout and reports it to registered
 * listeners, so callers can choose how to fold long post text. A listener is called on every
 * layout for as long as it stays registered.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 布局后按行数通知监听者，用于动态正文的展开/收起
 */
public class CountMeasureTextView extends TextView {

    private static final int FOLD_LINES = 5;//超过5行显示“展开”
    private static final int OVERWHELM_LINES = 20;//超过20行只显示一行，点击看全文

    private List<onTextLayoutListener> textLayoutListeners = new ArrayList<>();

    public CountMeasureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTextLayoutListener(onTextLayoutListener listener) {
        textLayoutListeners.add(listener);
    }

    public void removeTextLayoutListener(onTextLayoutListener listener) {
        textLayoutListeners.remove(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Without listeners the line count is not read at all.
        if (textLayoutListeners.isEmpty()) {
            return;
        }
        int lineCount = getLineCount();
        //监听者会在onComplete里移除自己，所以遍历副本
        for (onTextLayoutListener listener : new ArrayList<>(textLayoutListeners)) {
            // More than 20 lines calls onLineCountOverwhelm, 6 to 20 calls onLineCountAbove5, and
            // 5 or fewer calls onLineCountBelow5. For example, 7 lines calls onLineCountAbove5 and
            // then onComplete.
            if (lineCount > OVERWHELM_LINES) {
                listener.onLineCountOverwhelm();
            } else if (lineCount > FOLD_LINES) {
                listener.onLineCountAbove5();
            } else {
                listener.onLineCountBelow5();
            }
            listener.onComplete();
        }
    }

    public interface onTextLayoutListener {
        void onLineCountBelow5();

        void onLineCountAbove5();

        void onLineCountOverwhelm();

        void onComplete();
    }
}
