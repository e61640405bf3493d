package com.teltalia.circle.ballgamecircle.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltalia.circle.ballgamecircle.R;

/**
 * 启动引导页的单页
 */
public class SplashGuideFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private int rid;
    private boolean setBtn;

    public static SplashGuideFragment newInstance(int rid, boolean setBtn) {
        SplashGuideFragment fragment = new SplashGuideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, rid);
        args.putBoolean(ARG_PARAM2, setBtn);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rid = getArguments().getInt(ARG_PARAM1);
            setBtn = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_guide, container, false);
        view.findViewById(R.id.iv_guide).setBackgroundResource(rid);
        View btnEnter = view.findViewById(R.id.btn_enter);
        btnEnter.setVisibility(setBtn ? View.VISIBLE : View.GONE);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //引导结束
                getActivity().onBackPressed();
            }
        });
        return view;
    }
}
