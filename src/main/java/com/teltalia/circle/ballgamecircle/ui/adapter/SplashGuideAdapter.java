/*
 * Pager adapter for the splash guide. It builds one GuideBody for each guide drawable and serves
 * each page as a SplashGuideFragment. The override of notifyDataSetChanged makes the pager drop
 * and recreate its current pages.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.GuideBody;
import com.teltalia.circle.ballgamecircle.ui.SplashGuideFragment;

import java.util.ArrayList;
import java.util.List;

public class SplashGuideAdapter extends FragmentStatePagerAdapter {

    Context context;

    private int[] guide = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3,
            R.drawable.guide_4, R.drawable.guide_5, R.drawable.guide_6};

    private List<GuideBody> guides = new ArrayList<>();
    private int mChildCount = 0;

    public SplashGuideAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        initGuides();
    }

    @Override
    public Fragment getItem(int position) {
        SplashGuideFragment fragment = SplashGuideFragment.newInstance(guides.get(position).rid,
                guides.get(position).setBtn);
        return fragment;
    }

    @Override
    public int getCount() {
        return guides.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Arms getItemPosition with the page count, so that many position checks after this call
        // return POSITION_NONE.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // With six pages, the first six checks return POSITION_NONE and the pager rebuilds those
        // fragments; later checks fall back to the default result.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    private void initGuides(){
        guides.clear();
        for (int i = 0; i < guide.length; i++) {
            // Only the last guide, index 5 of six, gets true, the flag that getItem later passes
            // as setBtn.
            if(i == guide.length - 1 ){
                guides.add(new GuideBody(guide[i],i,true));
            }else{
                guides.add(new GuideBody(guide[i],i,false));
            }
        }
    }
}
