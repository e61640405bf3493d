/*
 * Shows an overlay menu with the options create group, filter and cancel; a tap on the dimmed
 * background counts as cancel. Any tap first pops the fragment back stack to close the menu. Then
 * create starts the group creation screen, and filter asks the host activity to open its filter
 * page. The host must implement OnFragmentInteractionListener, or attaching throws.
 */
package com.teltalia.circle.ballgamecircle.ui.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.ui.groups.GroupCreationActivity;

/**
 * 球友圈选项菜单：创建小组、筛选
 */
public class BallGameOptionsChooseFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ball_game_options_choose, container, false);
        view.findViewById(R.id.option_create_choose).setOnClickListener(optionsListener);
        view.findViewById(R.id.option_filter_choose).setOnClickListener(optionsListener);
        view.findViewById(R.id.option_cancel).setOnClickListener(optionsListener);
        view.findViewById(R.id.half_dark_bg_view).setOnClickListener(optionsListener);
        return view;
    }

    /**
     * One listener serves all four views. popBackStack only queues the removal, so the fragment is
     * still attached when getContext and mListener are used right after it.
     */
    View.OnClickListener optionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
            // Cancel and the background only need the menu closed, so they have no case and fall
            // out of the switch.
            switch (v.getId()) {
                case R.id.option_create_choose:
                    startActivity(new Intent(getContext(), GroupCreationActivity.class));
                    break;
                case R.id.option_filter_choose:
                    mListener.openFilterSettingPage();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener fails here at attach time, not later at the first tap on
        // filter.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void openFilterSettingPage();
    }
}
