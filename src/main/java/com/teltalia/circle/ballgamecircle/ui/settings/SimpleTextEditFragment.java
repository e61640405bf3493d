/*
 * Provides a single-line editor for a text value that is handed back to the host activity.
 * newInstance puts the starting text and a type tag into the arguments, and onCreate reads them
 * back before the view is built. The type picks the length limit. Confirm validates the trimmed
 * input and reports it through OnFragmentInteractionListener, which the host must implement.
 */
package com.teltalia.circle.ballgamecircle.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

/**
 * 修改昵称Fragment
 * 通过工厂方法创建.
 */
public class SimpleTextEditFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Starting text; it is also used to detect whether the user changed anything.
     */
    private String preNickname;
    /**
     * Length mode: "name" limits input to 8 characters; any other value, including null, allows
     * 30.
     */
    private String type;

    private OnFragmentInteractionListener mListener;
    EditText nicknameEditView;


    public SimpleTextEditFragment() {
    }

    /**
     * Holds both values in the arguments bundle so they come back when the fragment is recreated.
     */
    public static SimpleTextEditFragment newInstance(String nickname,String type) {
        SimpleTextEditFragment fragment = new SimpleTextEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, nickname);
        args.putString(ARG_PARAM2, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            preNickname = getArguments().getString(ARG_PARAM1);
            type=getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View row = inflater.inflate(R.layout.fragment_simple_text_edit, container, false);
        mapLocalViews(row);
        return row;
    }

    private void mapLocalViews(final View view) {
        view.findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mListener != null) {
                    mListener.onBackPressed();
                }
            }
        });

        nicknameEditView = (EditText) view.findViewById(R.id.nickname_edit_view);
        if("name".equals(type)){
            nicknameEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        }else{
            nicknameEditView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        }
        // The starting text is set after the filter. The cursor is then moved to the end of the
        // text so typing appends.
        nicknameEditView.setText(preNickname);
        nicknameEditView.requestFocus();
        nicknameEditView.setSelection(nicknameEditView.getText().length());


        view.findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // check nickname
                String nickname = nicknameEditView.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    nicknameEditView.requestFocus();
                    nicknameEditView.setError(getString(R.string.nickname_empty_error));
                } else if (nickname.equals(preNickname)) {
                    if (mListener != null) {
                        mListener.onBackPressed();
                    }
                } else {
                    // With no listener attached, confirm does nothing, even for a valid change.
                    if (mListener != null) {
                        // The result is delivered before closing so the host receives it while the
                        // fragment is still attached.
                        mListener.onEditConfirmed(nickname);
                        mListener.onBackPressed();
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // A host that does not implement the listener fails here as soon as the fragment is
            // attached.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // The keyboard is hidden while the context is still available, before super.onDetach and
        // the listener reset.
        HelperUtility.hideSoftIM(getContext(), nicknameEditView);
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onEditConfirmed(String result);

        void onBackPressed();
    }

}
