/*
 * Displays a user's WeChat and QQ account values and, when editing is enabled, lets the user
 * change them through a separate edit screen and submit them to the server. Arguments from
 * newInstance are read in onCreate into the wechat, qq and editable fields, which mapLocalViews
 * then copies into the text views. Tapping a row launches BlankEditPageActivity for a result, and
 * onActivityResult writes the returned text only into the view, so the fields keep the values last
 * passed in or submitted until the modify button compares them with the views. The hosting
 * activity must implement OnFragmentInteractionListener, checked in onAttach, and it receives the
 * submitted pair and back requests.
 */
package com.teltalia.circle.ballgamecircle.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.extra.BlankEditPageActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TecentAccountCheckFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link TecentAccountCheckFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TecentAccountCheckFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Hold the values last passed in or submitted; the modify handler compares the views against
     * them to decide whether anything changed.
     */
    private String wechat,qq;
    /**
     * Defaults to false, so a fragment created without arguments is read-only.
     */
    boolean editable = false;
    TextView wechatNumView,qqNumView,modifyView;


    /**
     * Request codes that onActivityResult uses to route the edited text to the matching view.
     */
    final int REQUEST_FOR_WETCHAT = 110,REQUEST_FOR_QQ = 111;

    /**
     * Set in onAttach and cleared in onDetach, so every call site checks it for null; the network
     * callback can arrive after the fragment has detached.
     */
    private OnFragmentInteractionListener mListener;

    public TecentAccountCheckFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param param3 Parameter 3.
     * @return A new instance of fragment TecentAccountCheckFragment.
     */
    public static TecentAccountCheckFragment newInstance(String param1, String param2,boolean param3) {
        TecentAccountCheckFragment fragment = new TecentAccountCheckFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBoolean(ARG_PARAM3,param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the bare constructor is used instead of newInstance; both
        // accounts then stay null and editing stays off.
        if (getArguments() != null) {
            wechat = getArguments().getString(ARG_PARAM1);
            qq = getArguments().getString(ARG_PARAM2);
            editable = getArguments().getBoolean(ARG_PARAM3, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tecent_account_check, container, false);
        // Relies on onCreate having already filled the wechat and qq fields that are shown here.
        mapLocalViews(view);
        return view;
    }

    private void mapLocalViews(View view) {
        wechatNumView = (TextView) view.findViewById(R.id.account_wechat_num);
        qqNumView = (TextView) view.findViewById(R.id.account_qq_num);
        modifyView = (TextView) view.findViewById(R.id.menu_modify_view);
        wechatNumView.setText(wechat);
        qqNumView.setText(qq);

        view.findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null!=mListener){
                    mListener.onBackPressed();
                }
            }
        });
        // Everything up to the closing brace after the WeChat row handler belongs to this block,
        // including both row click handlers and their edit indicators; in read-only mode the rows
        // only show text.
        if (editable){
            modifyView.setVisibility(View.VISIBLE);
            modifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If neither view differs from the stored values, for example when both still
                    // show what was passed in, no request is sent and the fragment just asks to go
                    // back.
                    if (wechatNumView.getText().toString().equals(wechat)
                            && qqNumView.getText().toString().equals(qq)){
                        if (null!=mListener){
                            mListener.onBackPressed();
                        }
                        return;
                    }
                    // The fields are overwritten before the request so that onNext can hand the
                    // new pair to the listener.
                    qq = qqNumView.getText().toString();
                    wechat = wechatNumView.getText().toString();
                    tryUpdateUserTecentAccounts();
                }
            });
        view.findViewById(R.id.indicator_qq_editable_view).setVisibility(View.VISIBLE);
        view.findViewById(R.id.qq_container_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is seeded with the stored value, not with the view text, so an edit
                // that has not been submitted yet is not offered again.
                Intent i = new Intent(getContext(),BlankEditPageActivity.class);
                i.putExtra("pre_text",qq);
                startActivityForResult(i,REQUEST_FOR_QQ);
            }
        });
        view.findViewById(R.id.indicator_wechat_editable_view).setVisibility(View.VISIBLE);
        view.findViewById(R.id.wechat_container_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(),BlankEditPageActivity.class);
                i.putExtra("pre_text",wechat);
                startActivityForResult(i,REQUEST_FOR_WETCHAT);
            }
        });}
    }

    private void tryUpdateUserTecentAccounts() {
        // retry(3) resubscribes the request up to three more times on error, delay shifts each
        // emission by 50 ms, and the call runs on the io scheduler while results arrive on the
        // main thread, where views and toasts may be touched.
        RestManager.getOnlineHandler().updateUserInfo("Update",SocketChatService.getUid(),qq,wechat,SocketChatService.getToken())
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors that remain after the retries are only logged; the user sees no
                        // message and the views keep the edited text.
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        // Code "0" means success: a local broadcast asks listeners to refresh
                        // contacts, then the host receives the new values and the fragment closes.
                        if ("0".equals(stringStringMap.get("code"))){
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.friendscircle.utility.refresh_contacts"));
                            if (null != mListener){
                                mListener.onAccountConfirmed(qq,wechat);
                                mListener.onBackPressed();
                            }
                            return;
                        }
                        // Code "00" shows the failure toast for 1000 ms; any other code is ignored
                        // without feedback.
                        if ("00".equals(stringStringMap.get("code"))){
                            CustomToast.showToast(getActivity(),R.string.all_false,1000);
                        }
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here makes a host that lacks the listener fail at attach time instead of at the
        // first click.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit leaves the view unchanged; an accepted one changes only the view, and
        // nothing is sent until modify is pressed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FOR_WETCHAT:
                    wechatNumView.setText(data.getStringExtra("result"));
                    break;

                case REQUEST_FOR_QQ:
                    qqNumView.setText(data.getStringExtra("result"));
                    break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called after a successful update with the values that were just stored and submitted.
         */
        void onAccountConfirmed(String qq,String wechat);
        /**
         * Used for the back button and also to close after a successful update or a modify press
         * with no changes.
         */
        void onBackPressed();
    }
}
