/*
 * Vertical layout holding a content text and a toggle link. setText shows the full text, then
 * after layout folds it to five lines and reveals the toggle if the text is longer. Clicking the
 * toggle flips between unlimited and five lines and swaps its label. The expanded flag is shared
 * by the click handler and setText, which resets it.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 评论正文：超过FOLD_LINES行时折叠，下面显示“展开/收起”
 */
public class FoldableTextView extends LinearLayout {

    private static final int FOLD_LINES = 5;

    private TextView contentView;
    private TextView toggleView;
    private boolean expanded;

    public FoldableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentView = new TextView(context);
        toggleView = new TextView(context);
        toggleView.setTextColor(Color.parseColor("#3F7FBF"));
        toggleView.setVisibility(GONE);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                contentView.setMaxLines(expanded ? Integer.MAX_VALUE : FOLD_LINES);
                toggleView.setText(expanded ? "收起" : "展开");
            }
        });
        addView(contentView);
        addView(toggleView);
    }

    public void setText(String text) {
        expanded = false;
        toggleView.setVisibility(GONE);
        // Lifts any limit left by the previous text, so getLineCount in the posted runnable counts
        // every line of the new text.
        contentView.setMaxLines(Integer.MAX_VALUE);
        contentView.setText(text);
        // Posted so it runs after the new text is laid out; text of five lines or fewer keeps the
        // toggle hidden.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                //排版后才知道行数
                if (contentView.getLineCount() > FOLD_LINES) {
                    contentView.setMaxLines(FOLD_LINES);
                    toggleView.setText("展开");
                    toggleView.setVisibility(VISIBLE);
                }
            }
        });
    }
}
