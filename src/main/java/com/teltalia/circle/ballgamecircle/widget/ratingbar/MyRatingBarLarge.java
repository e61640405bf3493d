/*
 * Compound view that inflates one RatingBar layout, fixes the bar's height to 48dp and leaves it
 * user-editable. The public methods pass straight through to that inner bar, which the constructor
 * creates.
 */
package com.teltalia.circle.ballgamecircle.widget.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.teltalia.circle.ballgamecircle.R;

public class MyRatingBarLarge extends LinearLayout {

    private RatingBar ratingBar;

    public MyRatingBarLarge(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_myratingbar_large, null);

        ratingBar = (RatingBar) view.findViewById(R.id.myRatingBar);

        // The cast requires the bar's parent in the inflated layout to give it LinearLayout
        // params, or a ClassCastException is thrown.
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) ratingBar.getLayoutParams();
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts 48dp to pixels, rounding to nearest: at density 2.0, 48 * 2 + 0.5 = 96.5,
        // truncated to 96px.
        linearParams.height = (int) (48.0f * scale + 0.5f);
        ratingBar.setLayoutParams(linearParams);


        // Starts editable, so touches change the rating; setIsIndicator(true) makes it
        // display-only.
        ratingBar.setIsIndicator(false);

        // The view was inflated without a parent, so it becomes this layout's only child here.
        addView(view);
    }

    public void setOnRatingBarChangeListener(RatingBar.OnRatingBarChangeListener onRatingBarChangeListener)
    {
        ratingBar.setOnRatingBarChangeListener(onRatingBarChangeListener);
    }

    public void setRating(float rating){
        ratingBar.setRating(rating);
    }

    public void setRating(int rating){
        ratingBar.setRating(rating);
    }

    public float getRating(){
        return ratingBar.getRating();
    }

    public void setIsIndicator(boolean b){
        ratingBar.setIsIndicator(b);
    }

}
