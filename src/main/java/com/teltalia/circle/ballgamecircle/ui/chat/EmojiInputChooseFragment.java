package com.teltalia.circle.ballgamecircle.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EEmoji;
import com.teltalia.circle.ballgamecircle.ui.adapter.EmojiChooseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link EmojiInputChooseFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link EmojiInputChooseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EmojiInputChooseFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    RecyclerView gridView;
    EmojiChooseRecyclerAdapter gridAdapter;
    GridLayoutManager layoutManager;
    public EmojiInputChooseFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EmojiInputChooseFragment.
     */
    public static EmojiInputChooseFragment newInstance(String param1, String param2) {
        EmojiInputChooseFragment fragment = new EmojiInputChooseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_emoji_input_choose, container, false);

        mapLocalViews(view);
        return view;
    }

    private void mapLocalViews(View view) {
        gridView = (RecyclerView) view.findViewById(R.id.grid_view);
        gridAdapter = new EmojiChooseRecyclerAdapter(getContext(), eEmojis, new EmojiChooseRecyclerAdapter.OnEmojiActionListener() {
            @Override
            public void onEmojiChecked(String emoji, int group) {
                if (mListener != null) {
                    mListener.onEmojiChoose(emoji, group);
                }
            }

            @Override
            public void onDeleteChecked() {
                if (mListener != null) {
                    mListener.onDeleteChecked();
                }
            }
        });

        // init grid layout
        layoutManager = new GridLayoutManager(getActivity(), 240);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return eEmojis.get(0).getEmoji_group() == 1 ? 30 : eEmojis.get(0).getEmoji_group() == 2 ? 48 : eEmojis.get(0).getEmoji_group() == 3 || eEmojis.get(0).getEmoji_group() == 4 ? 40 : 60;
            }
        });

        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(gridAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    List<EEmoji> eEmojis = new ArrayList<>();
    public void assignEmojis(List<EEmoji> emojis){
        eEmojis.clear();
        eEmojis.addAll(emojis);

        if (eEmojis.size() != 0){
            if (emojis.get(0).getEmoji_group() == 1) {
                eEmojis.add(new EEmoji().loadBackKey(1));
            }

            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onEmojiChoose(String emoji, int group);
        void onDeleteChecked();
    }
}
