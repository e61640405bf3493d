/*
 * Lets the user type an address keyword and pick one of the places found for it. The fragment does
 * not search by itself. Each non-blank edit is passed to the host activity through the listener,
 * and the host runs the place search. The host then hands the result back through onGetPoiResult,
 * which refills the list the adapter displays. Tapping a row, or the back button, is reported to
 * the host in the same way. The host activity must implement OnFragmentInteractionListener, or
 * attaching fails.
 */
package com.teltalia.circle.ballgamecircle.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.LocationPoint;
import com.teltalia.circle.ballgamecircle.ui.adapter.LocationChooseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址搜索：输入关键字，由宿主检索周边POI后回填结果
 */
public class AddrSearchFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set in onAttach and cleared in onDetach, so the host callbacks are reachable only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * The adapter is built over this very list object. It is cleared and refilled in place, never
     * replaced, so notifyDataSetChanged is enough to redraw it.
     */
    List<LocationPoint> searchResults = new ArrayList<>();
    LocationChooseAdapter resultAdapter;

    /**
     * Both strings go into the argument bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static AddrSearchFragment newInstance(String param1, String param2) {
        AddrSearchFragment fragment = new AddrSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addr_search, container, false);
        view.findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBackPressed();
            }
        });
        EditText searchEditView = (EditText) view.findViewById(R.id.search_edit_view);
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only trimmed text is used. Clearing the box or typing only spaces sends no
                // search, so the previous results stay on screen.
                if (s.toString().trim().length() > 0) {
                    mListener.onSearchKeyChanged(s.toString().trim());
                }
            }
        });
        ListView resultListView = (ListView) view.findViewById(R.id.result_list_view);
        resultAdapter = new LocationChooseAdapter(getContext(), searchResults, new LocationChooseAdapter.OnLocationActionListener() {
            @Override
            public void onCheckLocationChanged(int index) {
                // index is a position the adapter reports, so it points into searchResults as last
                // refilled.
                mListener.onAddrConfirmed(searchResults.get(index));
            }
        });
        resultListView.setAdapter(resultAdapter);
        return view;
    }

    /**
     * Called by the host with its search result. Old results are always dropped first, so a result
     * with no places empties the list. Each place becomes a LocationPoint with its name, its
     * address and its latitude and longitude.
     */
    public void onGetPoiResult(PoiResult poiResult) {
        searchResults.clear();
        if (poiResult.getAllPoi() != null) {
            for (PoiInfo item : poiResult.getAllPoi()) {
                searchResults.add(new LocationPoint(item.name, item.address).setLatlngStr(item.location.latitude, item.location.longitude));
            }
        }
        // Null if the result arrives before onCreateView has run. The list is still filled then,
        // and it is shown once the view builds the adapter over it.
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here reports a host without the listener as soon as the fragment attaches,
        // instead of at the first click or keystroke.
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
        void onSearchKeyChanged(String key);

        void onAddrConfirmed(LocationPoint location);

        void onBackPressed();
    }
}
