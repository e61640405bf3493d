/*
 * Shows a bottom panel with three linked wheel pickers for country, province and area, filled from
 * the DAO session, and reports the chosen combination to the hosting activity. onCreateView
 * inflates the layout and wires the views. The country list then fills the province wheel, and the
 * chosen province fills the area wheel. Each pick on a higher wheel rebuilds every wheel below it.
 * Taps on the background, on cancel and on confirm all go through the listener taken from the host
 * context in onAttach.
 */
package com.teltalia.circle.ballgamecircle.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.ELArea;
import com.teltalia.circle.ballgamecircle.model.dao.ELCountry;
import com.teltalia.circle.ballgamecircle.model.dao.ELProvince;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.widget.VerticalWheelView;

import java.util.ArrayList;
import java.util.List;

public class AreaChooseFragment extends Fragment {
    VerticalWheelView level1View;
    VerticalWheelView level2View;
    VerticalWheelView level3View;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public AreaChooseFragment() {
        // Required empty public constructor
    }
    /**
     * Stores both strings in the arguments bundle rather than in fields, so onCreate can read them
     * back after the framework recreates the fragment.
     */
    public static AreaChooseFragment newInstance(String param1, String param2) {
        AreaChooseFragment fragment = new AreaChooseFragment();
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
        View view =  inflater.inflate(R.layout.fragment_area_choose, container, false);
        // The views and data are wired while the view is created, so the slide-in animation and
        // the first data load happen each time the view is inflated.
        mapLocalViews(view);
        return view;
    }

    private void mapLocalViews(View view) {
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
        // Confirm joins the three selected texts with single spaces, so selections A, B and C are
        // reported as "A B C", and then closes the panel like cancel does.
        view.findViewById(R.id.menu_confirm_view)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener){
                            mListener.onAreaChosen(level1View.getSelectedText() + " "+ level2View.getSelectedText() +" " + level3View.getSelectedText());
                            mListener.onBackPressed();
                        }
                    }
                });
        // These fields are assigned before any click can occur, so the confirm handler above reads
        // the wheels only once they exist.
        level1View=(VerticalWheelView)view.findViewById(R.id.area_level1_view);
        level2View=(VerticalWheelView)view.findViewById(R.id.area_level2_view);
        level3View=(VerticalWheelView)view.findViewById(R.id.area_level3_view);
        // If loading or indexing fails, for example when there are no countries and
        // countries.get(0) throws, the catch only logs the warning and the lower wheels stay
        // unfilled.
        try {
            final List<ELCountry> countries = DaoManager.getInstance(getContext()).getSession().getELCountryDao().loadAll();
            ArrayList<String> countryStrs = new ArrayList<>();
            for (ELCountry country: countries
                 ) {
                countryStrs.add(country.getName());
            }
            level1View.setData(countryStrs);
            level1View.setDefault(0);
            // The listener captures the final countries list, so the wheel position id indexes the
            // same list that produced the displayed names.
            level1View.setOnSelectListener(new VerticalWheelView.OnSelectListener() {
                @Override
                public void endSelect(int id, String text) {
                    updateProvinceSelection(countries.get(id));
                }

                @Override
                public void selecting(int id, String text) {
                }
            });
            // Fills the lower wheels for the first country to match setDefault(0) above, because
            // no selection event has fired yet.
            updateProvinceSelection(countries.get(0));

        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }

    private void updateProvinceSelection(ELCountry country) {
        try {
            final List<ELProvince> provinces = country.getELProvinceList();
            ArrayList<String> provinceStrs = new ArrayList<>();
            for (ELProvince province: provinces
                    ) {
                provinceStrs.add(province.getName());
            }
            // The province named "上海" is preselected when present. indexOf returns -1 when it is
            // absent, and that falls back to the first entry.
            int defaultPosition = provinceStrs.indexOf("上海");
            if (defaultPosition<0){
                defaultPosition = 0;
            }
            level2View.setData(provinceStrs);
            level2View.setDefault(defaultPosition);
            // The listener is replaced on each country change, so it always indexes the province
            // list currently shown.
            level2View.setOnSelectListener(new VerticalWheelView.OnSelectListener() {
                @Override
                public void endSelect(int id, String text) {
                    updateAreaSelection(provinces.get(id));
                }

                @Override
                public void selecting(int id, String text) {
                }
            });
        // An empty province list passes null, which clears the area wheel instead of calling get
        // on an empty list.
        updateAreaSelection(provinces.size()>0?provinces.get(defaultPosition) : null);

        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }

    /**
     * Rebuilds the area wheel for one province. A null province gives an empty list, so the wheel
     * holds no stale areas from an earlier pick.
     */
    private void updateAreaSelection(ELProvince province) {
        try {
            final ArrayList<String> areasStr = new ArrayList<>();
            if (province !=null) {
                final List<ELArea> areas = province.getELAreaList();
                for (ELArea area : areas
                        ) {
                    areasStr.add(area.getName());
                }
            }
            level3View.setData(areasStr);
            level3View.setDefault(0);
            // Area picks need no cascade; the confirm handler reads the selection directly from
            // the wheel.
            level3View.setOnSelectListener(new VerticalWheelView.OnSelectListener() {
                @Override
                public void endSelect(int id, String text) {

                }

                @Override
                public void selecting(int id, String text) {
                }
            });

        }catch (Exception e){
            LogHelper.showWarning(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener interface; otherwise attaching fails at
        // once with a RuntimeException.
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
        // Clearing the listener turns later background, cancel and confirm taps into no-ops
        // through their null checks.
        mListener = null;
    }

    /**
     * Implemented by the host activity. onAreaChosen receives the space-joined selection, and
     * onBackPressed is expected to dismiss this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onAreaChosen(String area);
        void onBackPressed();
    }
}
