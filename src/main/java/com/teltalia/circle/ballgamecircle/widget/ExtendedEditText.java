/*
 * EditText that records every TextWatcher added through addTextChangedListener, so
 * clearTextChangedListeners can detach all of them at once and empty the record.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 记住加上的TextWatcher，可以一次全部移除
 */
public class ExtendedEditText extends EditText {

    private List<TextWatcher> textWatchers = new ArrayList<>();

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        textWatchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    public void clearTextChangedListeners() {
        for (TextWatcher watcher : textWatchers) {
            // Only watchers added through this class are known. A watcher removed earlier with
            // removeTextChangedListener stays in the list until this runs.
            super.removeTextChangedListener(watcher);
        }
        textWatchers.clear();
    }
}
