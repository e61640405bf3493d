/*
 * Shows a publish menu overlay with photo, link and knowledge-post options plus cancel, all wired
 * to one click listener. Photo opens LocalImageChooseActivity, link opens
 * ExternalLinkEditActivity, and the knowledge-post option is handed to the host through AddTips.
 * After any click, including the background and cancel, the host's onBackPressed is called to
 * dismiss the menu. The host activity must implement OnFragmentInteractionListener, which onAttach
 * enforces.
 */
package com.teltalia.circle.ballgamecircle.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.publish.ExternalLinkEditActivity;

/**
 * 朋友圈发布菜单：图片、链接、知识贴
 */
public class SpaceOptionItemsFragment extends Fragment {
    /**
     * Argument keys written by newInstance; nothing in this class reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    public static SpaceOptionItemsFragment newInstance(String param1, String param2) {
        SpaceOptionItemsFragment fragment = new SpaceOptionItemsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_space_option_items, container, false);
        // Tapping the dimmed background matches no case in the switch and so just closes the menu.
        view.findViewById(R.id.bg_container_view).setOnClickListener(optionsListener);
        view.findViewById(R.id.option_photo_view).setOnClickListener(optionsListener);
        view.findViewById(R.id.option_link_view).setOnClickListener(optionsListener);
        view.findViewById(R.id.option_tips_view).setOnClickListener(optionsListener);
        view.findViewById(R.id.option_cancel_view).setOnClickListener(optionsListener);
        return view;
    }

    View.OnClickListener optionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.option_photo_view: {//发布图片
                    Intent i = new Intent(getContext(), LocalImageChooseActivity.class);
                    // Extras read by LocalImageChooseActivity: result_needed false and a count of
                    // 9.
                    i.putExtra("result_needed", false);
                    i.putExtra("count", 9);
                    startActivity(i);
                    break;
                }
                case R.id.option_link_view: {//分享链接
                    startActivity(new Intent(getContext(), ExternalLinkEditActivity.class));
                    break;
                }
                case R.id.option_tips_view://知识贴
                    mListener.AddTips();
                    break;
            }
            // Runs for every id, so each option closes the menu after starting its action;
            // mListener is null after onDetach, so clicks must arrive while the fragment is
            // attached.
            mListener.onBackPressed();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Failing here makes a host without the interface crash on attach rather than on the
            // first click.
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
        void AddTips();

        void onBackPressed();
    }
}
