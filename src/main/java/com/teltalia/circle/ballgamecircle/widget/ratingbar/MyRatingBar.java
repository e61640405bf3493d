/*
 * Builds a horizontal row of five star images when the bar is created from a layout, and a click
 * on one star greys or lights the whole row through setRating. The click then reports the score to
 * the registered listener, together with the bar's own tag, so the caller can attach data to the
 * bar with setTag beforehand.
 */
package com.teltalia.circle.ballgamecircle.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltalia.circle.ballgamecircle.R;

/**
 * 点击打分的星级条：点第n颗星即为n分，前n颗星变亮
 */
public class MyRatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;

    /**
     * Filled once in initView; the star at index i is worth i + 1 points.
     */
    private ImageView[] stars = new ImageView[STAR_COUNT];
    private OnRatingListener onRatingListener;

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        setOrientation(HORIZONTAL);
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts 4 dp to pixels, with the + 0.5 rounding to the nearest pixel; at density 2.0
        // this gives (int) 8.5 = 8 px on every side of each star.
        int padding = (int) (4.0f * scale + 0.5f);

        for (int i = 0; i < STAR_COUNT; i++) {
            // A final copy per pass, so each star's listener keeps its own score; the loop
            // variable i changes and cannot be captured.
            final int score = i + 1;
            stars[i] = new ImageView(context);
            stars[i].setPadding(padding, padding, padding, padding);
            stars[i].setImageResource(R.drawable.btn_huixing);
            stars[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(score);
                    if (onRatingListener != null) {
                        // getTag here resolves to the bar, not the clicked star, because the
                        // anonymous listener has no getTag of its own.
                        onRatingListener.onRating(getTag(), score);
                    }
                }
            });
            addView(stars[i]);
        }
    }

    private void setRating(int rating) {
        for (int i = 0; i < STAR_COUNT; i++) {
            // For a rating of 3, indices 0 to 2 get the yellow star and indices 3 and 4 the grey
            // one.
            stars[i].setImageResource(i < rating ? R.drawable.btn_huangxing : R.drawable.btn_huixing);
        }
    }

    public void setOnRatingListener(OnRatingListener onRatingListener) {
        this.onRatingListener = onRatingListener;
    }

    public interface OnRatingListener {
        void onRating(Object bindObject, int RatingScore);
    }

}
