/*
 * Shows the report success screen, whose back arrow and confirm button both call the host's
 * onBackPressed to leave it. The host activity must implement OnFragmentInteractionListener;
 * onAttach throws otherwise, and onDetach clears the reference.
 */
package com.teltalia.circle.ballgamecircle.ui.extra;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltalia.circle.ballgamecircle.R;

/**
 * 举报提交成功页
 */
public class ReportSuccessFragment extends Fragment {
    /**
     * Keys written by newInstance; this fragment never reads its arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    public static ReportSuccessFragment newInstance(String param1, String param2) {
        ReportSuccessFragment fragment = new ReportSuccessFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_success, container, false);
        // One listener serves both buttons, so back and confirm behave the same.
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is set in onAttach and cleared in onDetach, so this works only while
                // the fragment is attached.
                mListener.onBackPressed();
            }
        };
        view.findViewById(R.id.back_view).setOnClickListener(backListener);
        view.findViewById(R.id.menu_confirm_view).setOnClickListener(backListener);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Throwing on attach surfaces a missing interface immediately instead of on the first
            // tap.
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
        void onBackPressed();
    }
}
