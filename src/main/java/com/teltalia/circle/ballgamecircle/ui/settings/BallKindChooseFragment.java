/*
 * Lets the user pick ball kinds from the fixed codes "10" to "20", either one at a time or
 * several, depending on chooseType. onCreate reads the pre-selected type, an exclusion string and
 * chooseType from the arguments, then builds ballTypes without any excluded code. mapLocalViews
 * slides the options panel in and shows a hint that depends on chooseType. It also builds a
 * four-column grid whose taps update typeSelected. Confirm passes typeSelected and chooseType to
 * the host and then closes; a tap on the background or on cancel only closes. typeSelected starts
 * empty and is not seeded from the pre-selected type, so confirm does nothing until a grid item is
 * tapped.
 */
package com.teltalia.circle.ballgamecircle.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.ui.adapter.SimpleBallChooseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BallKindChooseFragment extends Fragment {
    private static final String ARG_PARAM = "param";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Only handed to the adapter in mapLocalViews; it does not set typeSelected.
     */
    private String preSlectType;
    private String excludeType;
    /**
     * 0 and 3 mean single choice; 1, 2 and any other value mean multi-choice, and the value is
     * passed back unchanged in onBallChosen.
     */
    int chooseType;

    private OnFragmentInteractionListener mListener;

    List<String> ballTypes = new ArrayList<>();

    public BallKindChooseFragment() {
        // Required empty public constructor
    }

    public static BallKindChooseFragment newInstance(String preSelectedType, String excludeType, int chooseType) {
        BallKindChooseFragment fragment = new BallKindChooseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, preSelectedType);
        args.putString(ARG_PARAM1, excludeType);
        args.putInt(ARG_PARAM2,chooseType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments ballTypes stays empty and chooseType keeps its default of 0.
        if (getArguments() != null) {
            preSlectType = getArguments().getString(ARG_PARAM);
            excludeType = getArguments().getString(ARG_PARAM1);
            chooseType = getArguments().getInt(ARG_PARAM2,0);
            // A null or empty exclusion keeps all eleven codes; addType is skipped here because it
            // would call contains on a possibly null string.
            if (TextUtils.isEmpty(excludeType)){
                ballTypes.add("10");
                ballTypes.add("11");
                ballTypes.add("12");
                ballTypes.add("13");
                ballTypes.add("14");
                ballTypes.add("15");
                ballTypes.add("16");
                ballTypes.add("17");
                ballTypes.add("18");
                ballTypes.add("19");
                ballTypes.add("20");
            } else {
                addType("10");
                addType("11");
                addType("12");
                addType("13");
                addType("14");
                addType("15");
                addType("16");
                addType("17");
                addType("18");
                addType("19");
                addType("20");
            }
        }
    }

    /**
     * Uses substring containment on the exclusion string, not an exact list match. For example,
     * "10,13" drops "10" and "13" and leaves nine codes.
     */
    void addType(String type){
        if (!excludeType.contains(type)) {
            ballTypes.add(type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ball_kind_choose,container,false);
        mapLocalViews(view);
        return view;
    }

    private void mapLocalViews(View view) {
        // A tap on the dimmed background closes the picker without choosing.
        view.findViewById(R.id.bg_container_view).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener){
                            mListener.onBackPressed();
                        }
                    }
                });

        View optionsContainerView = view.findViewById(R.id.options_container_view);
        Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.bottom_slide_in);
        optionsContainerView.startAnimation(animation);

        View cancelView =  view.findViewById(R.id.menu_cancel_view);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener){
                    mListener.onBackPressed();
                }
            }
        });

        view.findViewById(R.id.menu_confirm_view)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm is ignored while nothing is selected, so onBallChosen never
                        // receives an empty string.
                        if (! TextUtils.isEmpty(typeSelected) &&
                                null != mListener){
                            mListener.onBallChosen(typeSelected,chooseType);
                            mListener.onBackPressed();
                        }
                    }
                });

        // Computed before the adapter is built because the adapter's mode and the tap handler both
        // read it. The switch has no default, so other chooseType values leave the hint text from
        // the layout.
        inMultiChooseMode = ! ( 0 == chooseType || 3 == chooseType);
        TextView selectionHintView = (TextView) view.findViewById(R.id.selection_hint_view);
        switch (chooseType){
            case 0:
                selectionHintView.setText(R.string.choose_goodat_notice);
                break;
            case 1:
                selectionHintView.setText(R.string.choose_goodat2_notice);
                break;
            case 2:
                selectionHintView.setText(R.string.choose_interest_notice);
                break;
            case 3:
                selectionHintView.setText(R.string.choose_kind_notice);
                break;
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),4);
        recyclerView.setLayoutManager(gridLayoutManager);

        ballChooseAdapter = new SimpleBallChooseAdapter(getContext(), ballTypes,
                new SimpleBallChooseAdapter.onItemActionListener() {

                    @Override
                    public void onItemChoosed(String remark) {
                        if (inMultiChooseMode){
                            tryAllSelectedType(remark);
                        }  else {
                            switchSelectedType(remark);
                        }
                    }
                });
        ballChooseAdapter.setIsMultiChoose(inMultiChooseMode);
        ballChooseAdapter.setPreSlectType(preSlectType);
        recyclerView.setAdapter(ballChooseAdapter);
    }
    SimpleBallChooseAdapter ballChooseAdapter;
    boolean inMultiChooseMode = false;
    String typeSelected = "";
    /**
     * Single-choice mode: each tap replaces the previous selection.
     */
    private void switchSelectedType(String remark) {
        typeSelected = remark;
    }

    /**
     * Toggles a code in the comma-separated selection. Tracing "" with 12 gives "12", and adding
     * 15 gives "12,15". Tapping 12 again does not find ",12" but does find "12,", which leaves
     * "15". Tapping 15 on "12,15" removes ",15", which leaves "12".
     */
    private void tryAllSelectedType(String remark) {
        if (TextUtils.isEmpty(typeSelected)){
            typeSelected = remark;
        } else if (typeSelected.contains(remark)){
            // remove from selected
            if (typeSelected.contains("," + remark)){
                typeSelected = typeSelected.replace("," + remark,"");
            } else if (typeSelected.contains(remark + ",")){
                typeSelected = typeSelected.replace(remark + ",","");
            } else {
                typeSelected = typeSelected.replace(remark,"");
            }
        } else {
            // add to selected
            String [] split = typeSelected.split(",");
            // Adds only while fewer than five codes are held. "a,b,c,d" splits into four, so a
            // fifth code is added; at five codes, further taps on new codes are ignored.
            if (split.length<5){
                typeSelected += "," + remark;
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Enforces the host contract so the click handlers can call mListener until onDetach.
        if (context instanceof  OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the null checks in the click handlers turn taps into no-ops after detach.
        mListener = null;
    }

    /**
     * onBallChosen gets the comma-separated codes plus the chooseType given to newInstance, so one
     * host can tell several pickers apart.
     */
    public interface OnFragmentInteractionListener {
        void onBallChosen(String simpleName, int chooseType);
        void onBackPressed();
    }
}
